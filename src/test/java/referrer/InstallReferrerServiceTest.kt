package referrer

import android.os.Bundle
import com.google.android.finsky.externalreferrer.InstallReferrerServiceBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallReferrerServiceTest {
  /**
   * The service reads only the package_name key of a request bundle.
   */
  private fun request(pkg: String) = Bundle().apply { putString("package_name", pkg) }

  @Test fun proxyAsksTheServiceForThePackage() {
    val service = InstallReferrerServiceBinder().apply { hold("com.example.app", "utm_source=test", 100L, 200L) }
    val client = InstallReferrerService.Stub.asInterface(service)

    val reply = client.getInstallReferrer(request("com.example.app"))
    assertEquals("utm_source=test", reply.getString("install_referrer"))
    assertEquals(100L, reply.getLong("referrer_click_timestamp_seconds"))
    assertEquals(200L, reply.getLong("install_begin_timestamp_seconds"))
    assertNull(client.getInstallReferrer(request("com.example.other")))
    assertNull(InstallReferrerService.Stub.asInterface(null))
    // the service writes an exception for a request without a package; the proxy rethrows it
    assertThrows(IllegalArgumentException::class.java) { client.getInstallReferrer(null) }
  }
}
