/*
 * Builds the dashboard's top bar from the dashboard_header layout. It sets the bar's background,
 * its logo and its border view from the dynamic branding repository, or from default resources
 * when there is no repository. All three lookups share the one repository fetched while the view
 * is created, so a brand change only shows once the view is made again.
 */
package com.talrador.mobilesecurity.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.config.AppConfig

/**
 * The header bar: the dashboard logo on the header background, over its border; the brand's own
 * resources when dynamic branding gives them.
 */
class DashboardHeaderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val brand = AppConfig.getInstance().getDynamicBrandingResourceRepo(requireContext())
        val header = inflater.inflate(R.layout.dashboard_header, container, false)
        // The default background is a colour resource, which setBackgroundResource takes as well
        // as a drawable.
        header.setBackgroundResource(brand?.getDashboardHeaderBackgroundResId() ?: R.color.ms_dashboard_header_background_color)
        // headerLogo and headerBorder must exist in dashboard_header, because the lookups are used
        // without a null check.
        header.findViewById<ImageView>(R.id.headerLogo).setImageResource(brand?.getDashboardLogoResId() ?: R.drawable.dashboard_banner)
        header.findViewById<View>(R.id.headerBorder).setBackgroundResource(brand?.getDashboardHeaderBorderResId() ?: R.drawable.border)
        return header
    }
}
