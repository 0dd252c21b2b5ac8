/*
 * String-to-string map type for the request parameters passed to Api calls.
 */
package com.zenlelor.android.jolly_card.common;

import java.util.HashMap;

@SuppressWarnings("serial")
public class ApiParams extends HashMap<String, String> {
}
