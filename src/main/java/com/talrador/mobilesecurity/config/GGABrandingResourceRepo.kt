/*
 * Resolves branding resources by name at runtime for the dynamic-brand interface. Each getter
 * passes a base name and a resource type to getResourceId. getResourceId first tries the name with
 * the stored dynamic brand ID as a suffix. If that is not found, it falls back to the plain name.
 */
package com.talrador.mobilesecurity.config

import android.content.Context
import android.content.res.Resources

import com.TalraDor.brandconfiguration.IDynamicBrandIngResourceRepo
import com.talrador.mobilesecurity.android.PrefManager

class GGABrandingResourceRepo(private val context: Context) : IDynamicBrandIngResourceRepo
{
    override fun getDashboardLogoResId(): Int
    {
        return getDrawableResourceId("dashboard_banner")
    }

    override fun getDashboardHeaderBorderResId(): Int
    {
        return getDrawableResourceId("border")
    }

    override fun getDashboardHeaderBackgroundResId(): Int
    {
        return getColourResourceId("ms_dashboard_header_background_color")
    }

    override fun getDashboardMenuDefinitionResId(): Int
    {
        return getXMLResourceId("dashboard_menu_definition")
    }

    override fun getKeyBoardSetupVideoResId(): Int
    {
        return getRawResourceId("setup_welcome_video")
    }

    // Looked up as a raw resource rather than a drawable, like the setup video above.
    override fun getKeyBoardSetupImageResId(): Int
    {
        return getRawResourceId("setup_welcome_image")
    }

    override fun getSecuredBrowserFavIconResId(): Int
    {
        return getDrawableResourceId("fav_32x32")
    }

    override fun getBottomBarLogoResId(): Int
    {
        return getDrawableResourceId("footerimage")
    }

    override fun getDashboardMenuBGColorResId(): Int
    {
        return getColourResourceId("ms_dashboard_menu_background_color")
    }

    override fun getBottomBarBGResId(): Int
    {
        return getDrawableResourceId("footer_colour")
    }



    // Names are looked up in the package "com.TalraDor.Mobile", not the context's own package
    // name.
    private fun getResourceId(resType: String, resIdStr: String): Int
    {
        // For base name dashboard_banner and brand ID blue, this gives dashboard_banner_blue; if
        // no drawable has that name, dashboard_banner is tried next.
        val rezIdentifierStr = getResourceIdStr(resIdStr)

        val resources: Resources = context.resources

        // try name specific to brand ID
        var identifier = resources.getIdentifier(
            rezIdentifierStr,
            resType,
            "com.TalraDor.Mobile"
        )

        // if not found resort to default resource
        if(identifier == 0)
        {
            identifier = resources.getIdentifier(
                resIdStr,
                resType,
                "com.TalraDor.Mobile"
            )
        }

        // getIdentifier yields 0 for an unknown name, so the caller receives 0 when neither the
        // branded nor the plain name exists.
        return identifier
    }

    private fun getDrawableResourceId(resIdStr: String): Int
    {
        return getResourceId("drawable", resIdStr)
    }

    private fun getXMLResourceId(resIdStr: String): Int
    {
        return getResourceId("xml", resIdStr)
    }

    private fun getRawResourceId(resIdStr: String): Int
    {
        return getResourceId("raw", resIdStr)
    }

    private fun getStringResourceId(resIdStr: String): Int
    {
        return getResourceId("string", resIdStr)
    }

    private fun getColourResourceId(resIdStr: String): Int
    {
        return getResourceId("color", resIdStr)
    }


    private fun getResourceIdStr(resIdStr: String): String
    {
        // Read on every lookup rather than cached, so the suffix follows whatever brand ID is
        // currently stored.
        val brandID = PrefManager.getInstance(context).dynamicBrandId

        return "${resIdStr}_$brandID"
    }


}
