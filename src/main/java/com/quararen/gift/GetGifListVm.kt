package com.quararen.gift

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel

/** The main screen's gift-list view model; the main screen calls none of its members. */
class GetGifListVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle)
