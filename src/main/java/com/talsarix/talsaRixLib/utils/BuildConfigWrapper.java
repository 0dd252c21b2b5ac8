/*
 * Reads AppConfig's static field NAAS by reflection once, in the constructor, and returns it from
 * NASS(); instance() lazily keeps one shared object.
 */
package com.talsarix.talsaRixLib.utils;

import androidx.annotation.Keep;

import app.ads.AppConfig;

import common.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Keep
public class BuildConfigWrapper
{
    private String NAAS = null;
    private static BuildConfigWrapper instance;

    public BuildConfigWrapper()
    {
        Logger.print("BuildConfig", "[IKS] BuildConfigWrapper");

        Field[] fields = AppConfig.class.getDeclaredFields();
        Logger.print("BuildConfig", "[IKS] BuildConfigWrapper fields: " + fields.length);

        for (Field field : fields)
        {
            Logger.print("BuildConfig", "[IKS] Field: " + field.getName());

            // Only a static field named NAAS matches, and the loop stops at the first match.
            if (Modifier.isStatic(field.getModifiers()) && "NAAS".equals(field.getName()))
            {
                field.setAccessible(true);

                try {
                    // Any failure here, including a value that is not a String, is swallowed and
                    // leaves NAAS null.
                    NAAS = (String) field.get(null);    // null для static поля
                    Logger.print("BuildConfig", "[IKS] NAAS = " + NAAS);
                } catch (Exception e) {}

                break;
            }
        }
    }

    /**
     * Created on the first call; the public constructor still allows separate instances, and each
     * one repeats the scan.
     */
    public static BuildConfigWrapper instance() {
        if (instance == null)
            instance = new BuildConfigWrapper();
        return instance;
    }

    public String NASS() {
        return NAAS;
    }
}
