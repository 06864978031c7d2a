/*
 * Fills HomeFragment's view models: BannerVm and RoomCutVm are created new, UserVm comes from the
 * host activity; bind must run before those lateinit fields are read.
 */
package com.quararen.audioliving.fragment

public class HomeFragment_vmBinding {
    public fun bind(target: HomeFragment) {
        target.bannerVm=com.hipi.vm.createVm(target, com.quararen.base.commonbz.BannerVm::class.java,com.hapi.vmannotation.VmType.FROM_NEW)
  target.setRoomCutVm(com.hipi.vm.createVm(target, com.quararen.base.commonbz.RoomCutVm::class.java,com.hapi.vmannotation.VmType.FROM_NEW))
  target.userVm=com.hipi.vm.createVm(target, com.quararen.base.commonbz.UserVm::class.java,com.hapi.vmannotation.VmType.FROM_ACTIVITY)
    }
}
