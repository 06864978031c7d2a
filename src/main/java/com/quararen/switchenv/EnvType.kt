/*
 * The environments SwitchEnvDialog offers, one button each, in declaration order.
 */
package com.quararen.switchenv

enum class EnvType { Dev, Beta, Release }
