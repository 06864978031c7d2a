/*
 * Stand-in for the `com.hipi.vm` MVVM library (not served by any registry): the view-model
 * base, the lifecycle-bound callback, `createVm` and the `@vm` field binding its annotation processor
 * did. Only the members the app calls.
 */
package com.hipi.vm

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.hapi.vmannotation.VmType
import com.hapi.vmannotation.vm

private val mainHandler = Handler(Looper.getMainLooper())

private fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** A view model made with the Application and the owner's extras (activity intent or fragment arguments). */
open class BaseViewModel(application: Application, val bundle: Bundle?) : AndroidViewModel(application) {

    val appContext: Application get() = getApplication()

    fun toast(msg: String) {
        onMain { Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show() }
    }
}

/** A request's callback that runs on the main thread and only while its lifecycle is not destroyed. */
open class LifeCircleCallBack<T>(private val lifecycle: Lifecycle, private val success: (T) -> Unit) {

    open fun onSuccess(t: T) {
        onMain { if (lifecycle.currentState != Lifecycle.State.DESTROYED) success(t) }
    }

    open fun onError(e: Throwable) {
        Log.w("LifeCircleCallBack", "request failed", e)
    }
}

/**
 * The view model of [clazz] for [target] (an activity or fragment): FROM_NEW is the target's own,
 * FROM_ACTIVITY the one of the target's activity (shared with the activity and its other fragments).
 */
fun <T : ViewModel> createVm(target: Any, clazz: Class<T>, vmType: VmType): T {
    val owner: ViewModelStoreOwner = when {
        target is Fragment && vmType == VmType.FROM_ACTIVITY -> target.requireActivity()
        else -> target as ViewModelStoreOwner
    }
    val activity = if (owner is Fragment) owner.requireActivity() else owner as FragmentActivity
    val bundle = if (owner is Fragment) owner.arguments else activity.intent?.extras
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            modelClass.getConstructor(Application::class.java, Bundle::class.java).newInstance(activity.application, bundle)
    }
    return ViewModelProvider(owner, factory).get(clazz)
}

/** Fills the `@vm` fields of [target]: through its `<Class>_vmBinding` where one exists, else by reflection. */
object VmBinder {
    @JvmStatic
    fun bind(target: Any) {
        var cls: Class<*>? = target.javaClass
        while (cls != null && !cls.name.startsWith("android")) {
            val binding = try {
                Class.forName(cls.name + "_vmBinding")
            } catch (e: ClassNotFoundException) {
                null
            }
            if (binding != null) {
                binding.getMethod("bind", cls).invoke(binding.getDeclaredConstructor().newInstance(), target)
            } else {
                for (field in cls.declaredFields) {
                    val annotation = field.getAnnotation(vm::class.java) ?: continue
                    field.isAccessible = true
                    @Suppress("UNCHECKED_CAST")
                    field.set(target, createVm(target, field.type as Class<ViewModel>, annotation.vmType))
                }
            }
            cls = cls.superclass
        }
    }
}
