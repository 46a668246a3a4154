package com.belvono.help.settings;

/** Shared steps of this area's tests: the settings screen from the me tab, toasts, admin writes. */
final class Settings {
    private Settings() {
    }

}
