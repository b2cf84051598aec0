package com.talvolin.app;

import android.app.Application;

/**
 * Base Application of the maker's apps.
 */
public class ApplicationEx extends Application {
}
