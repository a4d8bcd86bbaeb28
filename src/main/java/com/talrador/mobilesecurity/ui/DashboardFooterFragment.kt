/*
 * Builds the dashboard's bottom bar as a single ImageView. It takes the background and logo from
 * the dynamic branding repository when there is one, and falls back to the app's default drawables
 * otherwise.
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
 * The footer bar: the bottom-bar logo on its background; the brand's own resources when dynamic
 * branding gives them.
 */
class DashboardFooterFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The repository may be null; each `?:` below then picks the app's default resource in its
        // place.
        val brand = AppConfig.getInstance().getDynamicBrandingResourceRepo(requireContext())
        // The cast expects the layout's root to be an ImageView. Inflating with attachToRoot false
        // leaves adding the view to the container to the fragment manager.
        val footer = inflater.inflate(R.layout.dashboard_footer, container, false) as ImageView
        footer.setBackgroundResource(brand?.getBottomBarBGResId() ?: R.drawable.footer_colour)
        footer.setImageResource(brand?.getBottomBarLogoResId() ?: R.drawable.footerimage)
        return footer
    }
}
