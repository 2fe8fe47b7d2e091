package com.valnovia.valnovia

import com.valnovia.valnovia.Activity.Login_Activity
import com.valnovia.valnovia.Activity.Splash_Activity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartupTest : AppTest() {
    @Test
    fun firstStartStoresTheConfigAndOpensLogin() {
        open<Splash_Activity>()
        val next = nextScreen()
        assertEquals(Login_Activity::class.java.name, next.component!!.className)
        assertEquals(backend.baseUrl(), prefs.serverUrl)
        assertEquals(1, prefs.adProvider)
        assertEquals(1, next.getIntExtra("mostraranunciop", -1))
    }
}
