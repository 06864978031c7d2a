/* Stand-in for the `com.hapi.vmannotation` annotations of the MVVM library: `@vm` marks a field
 * that the base classes fill with a view model (com.hipi.vm.VmBinder). */
package com.hapi.vmannotation

enum class VmType { FROM_ACTIVITY, FROM_NEW }

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class vm(val vmType: VmType = VmType.FROM_NEW)
