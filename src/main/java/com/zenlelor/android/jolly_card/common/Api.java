/*
 * Singleton that sends the game's network requests: it holds the endpoint paths, builds the shared
 * request parameters and starts each call. Each request joins the Base text with an endpoint path.
 * It takes the parameters from createBaseParams plus any extra keys, then passes them with the
 * caller's callback to an RTask or to ImageCache. It also keeps the current TokenExpiry session.
 */
package com.zenlelor.android.jolly_card.common;

import java.util.HashMap;

import app.net.BooleanCallback;
import app.net.ImageCache;
import app.net.LazyDecodedString;
import app.net.ProfileCallback;
import app.net.TokenExpiry;

import app.gameplay.SecurityUtil;
import app.gameplay.UserSession;

public class Api {
    /**
     * Created lazily by getInstance; the private constructor makes it the only instance.
     */
    private static Api instance;
    private TokenExpiry session = null;
    /**
     * Maps each Endpoint to its text; execute2 and sendAvatar put the Base text in front of every
     * other path before a request is made.
     */
    private HashMap<Endpoint,LazyDecodedString> endpoints = new HashMap<>();

    private Api() {
        endpoints.put(Endpoint.Base, new LazyDecodedString("jotaM19QDeuPpY7y0gFZ1FTbhBYaq2gVxPWwIC+4stl+ZN6vcbTyO/x/HYSAN8o4"));
        endpoints.put(Endpoint.UserInfo, new LazyDecodedString("lOoX6W3gQdemp6pqFKtTdw=="));
        endpoints.put(Endpoint.AddCoins, new LazyDecodedString("lIyXA9cHMI9XxQ9oMDmuGccqMxeUJ8XobO+jXrUq4Ws="));
        endpoints.put(Endpoint.ProfileUpdate, new LazyDecodedString("eqcJKtp2jUR9vyum/dRGvCDUTwA6OPNUHLLfUqOlJ7g="));
        endpoints.put(Endpoint.AvatarPath, new LazyDecodedString("F/PllKvUUmMnMo1e3XZGbSYaaoXXxbEtzZE83oxfbEU="));
        endpoints.put(Endpoint.AvatarUpdate, new LazyDecodedString("VtlJcvZoEElVURt0Dqz9uXIXIRMp096uQQw/gkOCGFA="));
    }

    /**
     * Builds the instance on the first call; later calls return the same object, so the endpoint
     * map is filled only once.
     */
    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }


    /**
     * Static, so it needs no Api instance; every request built from it carries uid, version and
     * os="android", and callers add their own keys on top.
     */
    public static ApiParams createBaseParams() {
        ApiParams params = new ApiParams();
        params.put("uid", UserSession.getInstance().getUserId());
        params.put("version", String.valueOf(UserSession.getInstance().getVersionCode()));
        params.put("os", "android");
        return params;
    }

    /**
     * AvatarPath is a format template: it is filled with id and the user's pid, appended to Base,
     * and passed to ImageCache together with id and the callback.
     */
    public void sendAvatar(long id, BooleanCallback callback) {
        String path = String.format(endpoints.get(Endpoint.AvatarPath).getText(),
                id, UserSession.getInstance().getUserPid());
        ImageCache.getInstance().downloadToCache(endpoints.get(Endpoint.Base).getText()+ path, id, callback);
    }

    private enum Endpoint {
        Base, UserInfo, AddCoins, ProfileUpdate, AvatarPath, AvatarUpdate
    }

    /**
     * Prefixes url with Base, so callers pass only the endpoint path.
     */
    public void execute2(String url, ApiParams params, ProfileCallback callback) {
        new RTask(endpoints.get(Endpoint.Base).getText()+url, callback).execute(params);
    }

    /**
     * Returns without ever calling callback when the network is unavailable, so the caller gets no
     * reply in that case.
     */
    public void fetchProfile(ProfileCallback callback) {
        if(!SecurityUtil.isNetworkAvailable())
            return;

        ApiParams params = createBaseParams();
        execute2(endpoints.get(Endpoint.UserInfo).getText(), params, callback);
    }

    /**
     * Same offline early return as fetchProfile; coins is sent as its decimal text, e.g. 150
     * becomes "150".
     */
    public void addCoins(int coins, ProfileCallback callback) {
        if(!SecurityUtil.isNetworkAvailable())
            return;

        ApiParams params = createBaseParams();
        params.put("coins", ""+coins);
        execute2(endpoints.get(Endpoint.AddCoins).getText(), params, callback);
    }

    public TokenExpiry getSession() {
        return session;
    }

    /**
     * Replaces any previous session with a new TokenExpiry built from token.
     */
    public void setSession(String token) {
        if(session != null)
            session = null;

        session = new TokenExpiry(token);
    }
}
