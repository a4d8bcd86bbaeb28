/*
 * Shows a dashboard menu whose entries open secure browsing, the eVault web page, information,
 * device security checks and anti-phishing screens, and hides or shows entries from saved
 * preference flags. The logout entry runs a chain of three network calls: fetch configuration,
 * deregister the device with that configuration, then subscribe again with the same map. Each step
 * starts the next only from its success callback, and the shared configData field carries the map
 * between steps. The progress dialog shown at the start is hidden by every failure callback and by
 * the final subscribe success.
 */
package com.talrador.mobilesecurity.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.TalraDor.common.PartnerServices
import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.Alerts
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.getconfig.GetConfigContract
import com.talrador.mobilesecurity.getconfig.presenter.GetConfigPresenter
import com.talrador.mobilesecurity.network.SBTrustManager
import com.talrador.mobilesecurity.register.DeRegistrationContract
import com.talrador.mobilesecurity.register.SubscribeContract
import com.talrador.mobilesecurity.register.presenter.DeRegistrationPresenter
import com.talrador.mobilesecurity.register.presenter.SubscribePresenter
import com.talrador.mobilesecurity.security.AntiPhishingActivity
import com.talrador.mobilesecurity.security.DeviceSecurityCheckActivity

/**
 * Receives configuration results directly, while deregistration and subscription results go to the
 * two listener objects held in fields below.
 */
class TalradorDashboardMenuFragment : Fragment(), GetConfigContract.View {

    /**
     * Set only in onConfigReceived; stays null until a configuration fetch succeeds, and
     * deregistration success then does nothing.
     */
    private var configData: HashMap<String, String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dashboard_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferenceManager = PrefManager.getInstance(requireContext())

        requireView().findViewById<View>(R.id.secureBrowser).setOnClickListener {
            val intent = Intent(context, AppConfig.getInstance().secureBrowserClass)
            startActivity(intent)
        }

        requireView().findViewById<View>(R.id.eVault).setOnClickListener {
            // The device id is stored in the shared server parameters and also placed in the page
            // address built below.
            AppConfig.getInstance().commonServerParameters.put(
                "hwid",
                System.getInstance(requireActivity()).newDeviceid
            )

            var url = "https://mobile.vendor.example/secure_cloud.php?hwid=" +
                    System.getInstance(requireActivity()).newDeviceid  +"&brand="+AppConfig.getInstance().brand
            val intent = Intent(context, UnSecureWebViewAC::class.java)
            intent.putExtra("url", url)
            // The evault extra lets the web view screen tell this launch apart from other
            // addresses opened in it.
            intent.putExtra("evault", true)
            startActivity(intent)
        }


        requireView().findViewById<View>(R.id.info).setOnClickListener {
            val intent = Intent(context, InformationAC::class.java)
            startActivity(intent)
        }

        requireView().findViewById<View>(R.id.deviceSecurityCheck).setOnClickListener {
            val intent = Intent(requireActivity(), DeviceSecurityCheckActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<View>(R.id.antiPhishing).setOnClickListener {
            val intent = Intent(requireActivity(), AntiPhishingActivity::class.java)
            startActivity(intent)
        }

        // The progress dialog stays up through all three requests, and each failure callback must
        // hide it.
        requireView().findViewById<View>(R.id.logout).setOnClickListener {
            Alerts.showProgress(requireActivity(), "Please Wait...")
            getConfig(this)
        }




        // Browser, eVault and info are only ever hidden here, so they show unless their flag is
        // false.
        if(!preferenceManager.showBrowser)
            requireView().findViewById<View>(R.id.secureBrowser).visibility=View.GONE

        if(!preferenceManager.showEvault)
            requireView().findViewById<View>(R.id.eVault).visibility=View.GONE

        if(!preferenceManager.showInfo)
            requireView().findViewById<View>(R.id.info).visibility=View.GONE

        // Anti-phishing and logout are only ever made visible here, so when their flag is false
        // they keep the visibility set by the layout.
        if(preferenceManager.showAntiPhishing)
            requireView().findViewById<View>(R.id.antiPhishing).visibility=View.VISIBLE

        if(preferenceManager.showLogout)
            requireView().findViewById<View>(R.id.logout).visibility=View.VISIBLE
        }


    /**
     * Takes the view that will receive the result; logout passes this fragment, so
     * onConfigReceived continues the chain.
     */
    private fun getConfig(configView: GetConfigContract.View) {
        val configNetwork = GetConfigPresenter(
            configView,
            AppConfig.getInstance(),
            System.getInstance(context!!)
        )
        val trustManager =
            SBTrustManager(context!!, "mobileCert")
        configNetwork.start()
        // The trust manager and its socket factory both go to the presenter for the secure
        // connection; a null factory throws here.
        configNetwork.getConfig(trustManager.sslSocketFactory!!, trustManager)
    }

    /**
     * Ending the chain here leaves configData unchanged and sends no deregistration.
     */
    override fun onConfigFailed(errorCode: Int) {
        Alerts.hideProgress()
    }

    override fun onConfigFailed(errorCode: Int, data: String) {
        Alerts.hideProgress()
    }


    override fun setPresenter(presenter: GetConfigContract.Presenter) {

    }

    /**
     * Last step of logout; only its success clears local state and restarts the app.
     */
    private val subscribeView = object : SubscribeContract.View {
        override fun onSubscribeFailed(errorCode: Int) {
            Alerts.hideProgress()
        }

        override fun onSubscribeFailed(errorCode: Int, data: String) {
            Alerts.hideProgress()
        }

        // Delegates so the certificate alert is the same for every step of the chain.
        override fun onCertificateInvalid() {
            Alerts.hideProgress()
            this@TalradorDashboardMenuFragment.onCertificateInvalid()
        }

        override fun onSubscribeSuccess() {
            // The saved preferences are cleared before the restart so that MainActivity starts
            // from a reset state.
            PrefManager.getInstance(requireContext()).reset()
            Alerts.hideProgress()
            activity?.finish()
            val intent = Intent(requireActivity(), MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes every existing activity, so Back cannot return to
            // the dashboard.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        override fun setPresenter(presenter: SubscribeContract.Presenter) {

        }

        override fun onNetworkconnectionFailed() {
           Alerts.hideProgress()
           this@TalradorDashboardMenuFragment.onNetworkconnectionFailed()
        }
    }


    /**
     * Middle step of logout, created once per fragment and reused on each logout attempt.
     */
    private val deregisterView = object : DeRegistrationContract.View {

        override fun onDeRegistrationSuccess() {
            // Subscription runs only if a configuration was received, and it reuses that map for
            // the request.
            if (configData != null) {
                val subscribePresenter = SubscribePresenter(
                    subscribeView,
                    AppConfig.getInstance(),
                    System.getInstance(requireContext())
                )
                val trustManager =
                    SBTrustManager(context!!, "mobileCert")
                subscribePresenter.start()
                subscribePresenter.subscribe(
                    configData!!,
                    trustManager.sslSocketFactory!!,
                    trustManager
                )
            }

        }

        override fun onDeRegistrationFailed(errorCode: Int) {
            Alerts.hideProgress()
        }

        override fun onDeRegistrationFailed(errorCode: Int, data: String) {
            Alerts.hideProgress()
        }

        override fun onCertificateInvalid() {
            Alerts.hideProgress()
            this@TalradorDashboardMenuFragment.onCertificateInvalid()
        }

        override fun setPresenter(presenter: DeRegistrationContract.Presenter) {

        }

        override fun onNetworkconnectionFailed() {
            Alerts.hideProgress()
            this@TalradorDashboardMenuFragment.onNetworkconnectionFailed()
        }


    }

    /**
     * Called by GetConfigPresenter after the fetch succeeds; stores the map and starts
     * deregistration.
     */
    override fun onConfigReceived(configDataMap: HashMap<String, String>) {
        // configData and configDataMap are the same object, so the hwid added below is also sent
        // later by subscribe.
        configData = configDataMap

        val registrationPresenter = DeRegistrationPresenter(
            deregisterView,
            AppConfig.getInstance(),
            System.getInstance(requireContext())
        )
        val trustManager =
            SBTrustManager(context!!, "mobileCert")
        registrationPresenter.start()
        // The device id is added only after start() and right before logout, so the request
        // carries the current id.
        configDataMap["hwid"] = System.getInstance(
            requireContext()
        )
            .newDeviceid
        registrationPresenter.logout(
            configDataMap,
            trustManager.sslSocketFactory!!,
            trustManager
        )

    }

    /**
     * Shared by all three steps; the listener objects call it so one alert text covers any network
     * failure.
     */
    override fun onNetworkconnectionFailed() {
        Alerts.hideProgress()
        Alerts.showAlert(activity!!, resources.getString(R.string._RegistrationNetworkError_))
    }

    /**
     * Opens the address that PartnerServices builds from an empty configuration map in the web
     * view.
     */
    override fun onCheckLicenseFailed() {
            var url = PartnerServices().dataMonitoringURLFromConfig(HashMap())
            startDMS(url)
    }

    override fun onCertificateInvalid() {
        Alerts.hideProgress()
        Alerts.showAlert(activity!!, resources.getString(R.string._CertificateInvalid_))
    }
    /**
     * Unlike the eVault launch, no evault extra is passed, so the web view opens the address
     * without it.
     */
    private fun startDMS(url: String) {
        val intent = Intent(context   , UnSecureWebViewAC::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }
}
