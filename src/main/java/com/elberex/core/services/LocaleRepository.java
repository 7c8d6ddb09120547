package com.elberex.core.services;

import java.util.List;

/**
 * The interface language and the content language: the ones the company offers and the ones
 * chosen on this device. Java interface, so Kotlin reads the values both as getters and as
 * properties ({@code interfaceLocale = ..}).
 */
public interface LocaleRepository {

    List<LocaleModel> getInterfaceLocaleList();

    List<LocaleModel> getContentLocales();

    /** The company's default interface language. */
    LocaleModel getDefaultInterfaceLocale();

    LocaleModel getInterfaceLocale();

    void setInterfaceLocale(LocaleModel locale);

    LocaleModel getContentLocale();

    void setContentLocale(LocaleModel locale);

    /** The interface language in use (the chosen one, else the default). */
    LocaleModel getInterfaceLanguage();

    /** The content language in use (the chosen one, else the company's). */
    LocaleModel getContentLanguage();

    /** Whether the chosen interface language is still among those the company offers. */
    boolean isInterfaceLocaleExists();

    /** The offered interface language closest to the device's, else the default. */
    LocaleModel getInterfaceLocaleSameDefault();

    /** Applies the interface language to the app's resources. */
    void applyInterfaceLocale();
}
