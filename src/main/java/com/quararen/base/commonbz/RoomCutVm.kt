package com.quararen.base.commonbz

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel

/** HomeFragment's binding creates it; nothing calls a member of it. */
class RoomCutVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle)
