package com.dramerio.tmelib;

/**
 * Base class of an app's custom settings: the app registers its subclass with
 * ConfigBuilder.setCustomSettingsClass, and TmeAppCompatActivity.getCustomSettings fills it from
 * the settings file.
 */
public class TmeCustomSettings {
}
