package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stand-in for PersistentCookieJar's SetCookieCache (JitPack com.github.franmontiel:PersistentCookieJar, not
 * served): the cookies of this session in memory, one per name, domain and path; a newer one replaces the older.
 */
public class SetCookieCache implements Iterable<Cookie> {

    private final List<Cookie> cookies = new ArrayList<>();

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    public synchronized void clear() {
        cookies.clear();
    }

    @Override
    public synchronized Iterator<Cookie> iterator() {
        return new ArrayList<>(cookies).iterator();
    }

    public synchronized void remove(Cookie cookie) {
        cookies.remove(cookie);
    }
}
