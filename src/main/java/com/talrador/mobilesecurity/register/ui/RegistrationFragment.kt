/*
 * Collects a member email and confirmation code and hands them to a presenter for login. onAttach
 * installs a RegistrationStyle2Presenter built from the host activity, app config and the system
 * helper, so it exists before the button can be pressed. A click packs the trimmed fields into
 * RegistrationCreds, shows the progress bar and calls login(), and each failure callback hides the
 * bar again. Field text is saved in onSaveInstanceState and restored in onViewCreated under the
 * same keys.
 */
package com.talrador.mobilesecurity.register.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.network.register.model.RegistrationCreds
import com.talrador.mobilesecurity.register.RegistrationContract
import com.talrador.mobilesecurity.register.presenter.RegistrationStyle2Presenter

import kotlinx.android.synthetic.main.frag_registration.*

class RegistrationFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.frag_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the text written by onSaveInstanceState, so the keys must match. A missing key
        // falls back to an empty string.
        savedInstanceState?.let {
            Log.d("FRAGMENT", "Readingd the data " + it.toString())
            editLoginEmailAddress.setText(it.getString("member_id_key",""))
            editLoginConfimrationCode.setText(it.getString("confirmation_code_key",""))
        }
        buttonVerifyIdentity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setCreds(RegistrationCreds(editLoginEmailAddress.text.toString().trim(), editLoginConfimrationCode.text.toString().trim()))
                progressBar.visibility = View.VISIBLE
                login()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement RegistrationContract.View, or this cast throws
        // ClassCastException during attach.
        setPresenter(RegistrationStyle2Presenter(activity as RegistrationContract.View, AppConfig.getInstance(),  System.getInstance(context)))
    }


    override fun onRegistrationValidationFailed(reasonCode: Int) {
        super.onRegistrationValidationFailed(reasonCode)
        progressBar.visibility = View.GONE
        // Only the two empty-field codes mark a field with an error. Any other code just hides the
        // progress bar.
        when (reasonCode) {
            RegistrationContract.EMAIL_EMPTY -> editLoginEmailAddress.error = resources.getString(R.string._EmailAddressEmpty_)
            RegistrationContract.MEMBERSHIP_CODE_EMPTY -> editLoginConfimrationCode.error = resources.getString(R.string._MembershipNumberEmpty_)
        }
    }

    // Hides the progress bar shown on click before the base class handles the failure.
    override fun onRegistrationFailed(errorCode: Int) {
        progressBar.visibility = View.GONE
        super.onRegistrationFailed(errorCode)
    }

    // This overload also carries data and likewise hides the progress bar, but only after the base
    // class has handled the failure.
    override fun onRegistrationFailed(errorCode: Int, data: String) {
        super.onRegistrationFailed(errorCode, data)
        progressBar.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("member_id_key", editLoginEmailAddress.text.toString())
        outState.putString("confirmation_code_key", editLoginConfimrationCode.text.toString())
        Log.d("FRAGMENT", "Saved the data")
    }
}
