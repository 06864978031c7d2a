/*
 * Stand-in for the Tingyun (NBS) APM agent's marker annotation (DESIGN 4): the agent can't be had. It marks
 * a class for the agent and does nothing else.
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
