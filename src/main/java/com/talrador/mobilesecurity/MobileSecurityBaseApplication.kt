package com.talrador.mobilesecurity

import android.app.Application

import androidx.fragment.app.Fragment

import com.TalraDor.appConfiguration.AppConfigBase

/**
 * The application of every build; each build gives the fragment that its dashboard shows.
 */
abstract class MobileSecurityBaseApplication : Application() {

    abstract fun getDashboardFragment(): Fragment

    override fun onCreate() {
        super.onCreate()
        AppConfigBase.appContext = this
    }
}
