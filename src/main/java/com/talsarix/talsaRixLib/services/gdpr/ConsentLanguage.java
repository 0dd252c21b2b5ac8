/*
 * Consent languages with numeric ids; fromId returns the language whose id matches and falls back
 * to EN for any unknown id.
 */
package com.talsarix.talsaRixLib.services.gdpr;

public enum ConsentLanguage {
    EN(1),
    RS(2),
    HR(3),
    FR(4),
    HU(5),
    ES(6),
    RU(7),
    UA(8),
    DE(9);

    public int id;

    ConsentLanguage(int id) {
        this.id = id;
    }

    public static ConsentLanguage fromId(int id) {

        for (ConsentLanguage lang : ConsentLanguage.values()) {
            if (lang.id == id) return lang;
        }

        return EN;
    }
}
