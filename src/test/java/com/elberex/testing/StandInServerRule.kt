package com.elberex.testing

import com.elberex.start.startStandIn
import org.junit.rules.ExternalResource
import server.StandInServer

/**
 * The backend stand-in for one test class, as its @ClassRule: started before the class's first test
 * on the port of the app's R.string.url ([startStandIn]), closed after its last; [fresh] puts its
 * data back as the data files have it, between tests.
 */
class StandInServerRule : ExternalResource() {

    lateinit var server: StandInServer
        private set

    override fun before() {
        server = startStandIn()
    }

    /** Starts the stand-in again on its port, with the data files' state and no calls. */
    fun fresh() {
        server.close()
        server = startStandIn()
    }

    override fun after() {
        server.close()
    }
}
