/* Stand-in for the Tingyun (NBS) APM agent's entry: it would tag its reports with the user; records nothing. */
package com.networkbench.agent.impl

object NBSAppAgent {
    @JvmStatic fun setUserIdentifier(id: String?) {}
}
