package com.talrador.mobilesecurity.mdm

import android.app.admin.DeviceAdminReceiver

/**
 * The app's device admin, with the policies of res/xml/device_admin.xml.
 */
class DeviceAdminManager : DeviceAdminReceiver()
