/*
 * Overrides the base application's dashboard hook so that each call returns a new
 * TalradorDashboardMenuFragment.
 */
package com.talrador.mobilesecurity

import androidx.fragment.app.Fragment

import com.talrador.mobilesecurity.ui.TalradorDashboardMenuFragment

class MobileSecurityApplication : MobileSecurityBaseApplication() {

    override fun getDashboardFragment(): Fragment {
        return TalradorDashboardMenuFragment()
    }
}
