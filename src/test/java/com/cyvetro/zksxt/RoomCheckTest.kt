/*
 * Robolectric tests for the room check flow: the home page's checklist grid, the guide screen, the
 * camera screen and the result screen. SaveUtil holds which items are checked. Tests seed it with
 * setCheck before launching a screen and read it afterwards. Every screen is launched with an
 * intent whose "data" extra names an item. The intent each screen starts next is taken with
 * started() and checked with opens(). The app's HTTP calls go to Api.server, which setUp starts.
 */
package com.cyvetro.zksxt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvetro.zksxt.ui.activity.blue.CheckCameraActivity
import com.cyvetro.zksxt.ui.activity.blue.CheckCompleteActivity
import com.cyvetro.zksxt.ui.activity.blue.CheckLookActivity
import com.cyvetro.zksxt.ui.activity.home.Home2Fragment
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the guide image's pixels are drawn for real
class RoomCheckTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The eight labels in the order the grid lists them. "First unchecked" in these tests means
     * the first unchecked label in this order.
     */
    private val items = listOf("电视机", "插座", "照明", "感烟器", "淋浴头", "排气扇", "遥控器", "空调")

    @Before
    fun setUp() {
        // Reading the lazy property starts the server and sets the zksxt.api property before any
        // activity builds its HTTP client. connectWifi then gives the device a loopback Wi-Fi
        // address.
        Api.server
        connectWifi()
    }

    /**
     * Builds the intent the check screens read: "data" is the item label and "type" is the result
     * kind ("complete" or "suspicious"), left null where a screen does not use it.
     */
    private fun item(label: String, type: String? = null) =
        Intent().putExtra("data", label).putExtra("type", type)

    /**
     * The receiver is the started intent. A null receiver, meaning nothing was started, fails the
     * test through !!.
     */
    private fun Intent?.opens(type: Class<*>, label: String) {
        assertEquals(type.name, this!!.component!!.className)
        assertEquals(label, getStringExtra("data"))
    }

    /** The room-check page of the home screen, and its grid's "未排查"/"已排查" marks in list order. */
    private fun homePage(mobile: String): Pair<HomeActivity, View> {
        // The token must be stored before the launch so that the home screen starts as a logged-in
        // user. single() fails unless exactly one Home2Fragment is attached.
        Api.loginAs(mobile)
        val home = launch(HomeActivity::class.java)
        val page = home.supportFragmentManager.fragments.filterIsInstance<Home2Fragment>().single().requireView()
        return home to page
    }

    private fun View.marks(): List<String> {
        // Running the main looper first applies pending adapter updates. The fixed 1000x1000
        // layout makes the grid bind its view holders, so !! fails for any row that is not laid
        // out.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = findViewById<RecyclerView>(R.id.rvMine)
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        return (0 until grid.adapter!!.itemCount).map {
            val row = grid.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tvContent).text.toString() + " " +
                row.findViewById<TextView>(R.id.tvCheck).text
        }
    }

    @Test
    fun checklistShowsItemsAndOpensTheFirstUncheckedGuide() {
        SaveUtil.setCheck("电视机")
        SaveUtil.setCheck("插座")
        // With the first two labels checked, indexes 0 and 1 read "已排查" and the other six read
        // "未排查".
        val (home, page) = homePage("13900060001")
        assertEquals(items.mapIndexed { i, s -> s + if (i < 2) " 已排查" else " 未排查" }, page.marks())

        // The button skips the checked 电视机 and 插座 and opens index 2, 照明. Tapping row 7 opens that
        // row's own item, 空调.
        page.findViewById<View>(R.id.home2_bt1).performClick()
        started(home).opens(CheckLookActivity::class.java, "照明")
        page.findViewById<RecyclerView>(R.id.rvMine).findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        started(home).opens(CheckLookActivity::class.java, "空调")
    }

    @Test
    fun allCheckedToastsAndResetUnchecksEveryItem() {
        items.forEach { SaveUtil.setCheck(it) }
        val (home, page) = homePage("13900060002")
        // Every start made so far is consumed, so the assertNull after the click sees only what
        // the click started.
        while (started(home) != null) Unit // Home1Fragment's location request
        page.findViewById<View>(R.id.home2_bt1).performClick()
        // When all eight items are checked, the button shows a toast and starts nothing.
        assertEquals("你已全部排查完成", ShadowToast.getTextOfLatestToast())
        assertNull(started(home))

        // After the reset, check1 and check9 are true. The camera test shows check9 turning false
        // once 空调 is checked, so a true flag marks an unchecked item.
        page.findViewById<View>(R.id.btn).performClick()
        assertEquals(items.map { "$it 未排查" }, page.marks())
        assertTrue(SaveUtil.check1 && SaveUtil.check9)
        page.findViewById<View>(R.id.home2_bt1).performClick()
        started(home).opens(CheckLookActivity::class.java, "电视机")
    }

    @Test
    fun guideShowsTheItemAndOpensItsCameraWhenGranted() {
        // With the camera permission granted, the guide's button goes straight to the camera
        // screen and asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val look = launch(CheckLookActivity::class.java, item("感烟器"))
        assertEquals("请扫描感烟器区域", look.findViewById<TextView>(R.id.titleTv).text.toString())
        val image = look.findViewById<android.widget.ImageView>(R.id.imgView)
        // The guide image arrives after the launch, so the test waits until a bitmap is set and
        // then samples its centre pixel.
        idleUntil { image.drawable is BitmapDrawable }
        val guide = (image.drawable as BitmapDrawable).bitmap
        assertEquals(0xFF8D6E63.toInt(), guide.getPixel(guide.width / 2, guide.height / 2)) // check_look4's colour

        look.findViewById<View>(R.id.home_bt).performClick()
        started(look).opens(CheckCameraActivity::class.java, "感烟器")
        // The guide finishes itself as it hands over to the camera screen.
        assertTrue(look.isFinishing)
    }

    /**
     * Reads the screen's private camera field by reflection. It is null until the camera has been
     * opened.
     */
    private fun CheckCameraActivity.camera() =
        CheckCameraActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(this) as Camera?

    @Test
    fun cameraPreviewsAndEitherResultChecksTheItemOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Each result button is tried on a fresh screen. check_camera4 must pass "complete" and
        // check_camera3 must pass "suspicious".
        for ((button, type) in listOf(R.id.check_camera4 to "complete", R.id.check_camera3 to "suspicious")) {
            val c = Robolectric.buildActivity(CheckCameraActivity::class.java, item("空调")).setup()
            val screen = c.get()
            // The system creates the surface; under Robolectric the test announces it to the holder's callbacks.
            val holder = shadowOf(screen.findViewById<SurfaceView>(R.id.cameraView)).fakeSurfaceHolder
            // The screen itself is the only callback registered on its surface holder.
            assertEquals(setOf(screen), holder.callbacks)
            holder.callbacks.forEach { it.surfaceCreated(holder) }
            // The camera is not previewing yet when surfaceCreated returns, so the test polls
            // until it is.
            idleUntil { screen.camera()?.let { shadowOf(it).isPreviewing } == true }
            assertEquals(holder, shadowOf(screen.camera()).previewDisplay)
            assertEquals(90, shadowOf(screen.camera()).displayOrientation)

            // The flag is set first so that its clearing proves the click checked 空调 off. check8
            // must stay as it was.
            SaveUtil.check9 = true
            screen.findViewById<View>(button).performClick()
            assertFalse(SaveUtil.check9)
            assertTrue(SaveUtil.check8) // 餐巾盒 is not 空调
            val next = started(screen)
            next.opens(CheckCompleteActivity::class.java, "空调")
            // The result screen receives the button's kind in its "type" extra.
            assertEquals(type, next!!.getStringExtra("type"))
            assertTrue(screen.isFinishing)
            // The camera is read while the screen is still alive, so the release check below
            // applies to the instance the screen opened.
            val camera = screen.camera()!!
            c.pause().stop().destroy()
            assertTrue(shadowOf(camera).isReleased) // free for the next screen and other apps
        }
    }

    /**
     * The first idle lets the screen issue its permission request. The denial is then delivered by
     * hand, and the second idle runs the handling, including the toast.
     */
    private fun deny(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Exactly one permission, CAMERA, must have been requested.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutTheCameraBothScreensAskForIt() {
        // No permission is granted in this test, so the guide's button requests it instead of
        // opening the camera screen.
        val look = launch(CheckLookActivity::class.java, item("插座"))
        look.findViewById<View>(R.id.home_bt).performClick()
        deny(look)
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast())
        // After the denial the guide stays open.
        assertFalse(look.isFinishing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(look)!!.action) // asked for good: its settings

        // The toast is cleared so that the next assertion cannot pass on the guide's toast.
        ShadowToast.reset()
        // The camera screen requests the permission by itself during setup, with no click.
        val camera = Robolectric.buildActivity(CheckCameraActivity::class.java, item("插座")).setup()
        deny(camera.get())
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast())
        camera.pause().stop().destroy() // leaving with no camera opened
    }

    @Test
    fun resultShowsTheShareAndNextOpensTheFirstUncheckedCamera() {
        SaveUtil.setCheck("电视机")
        SaveUtil.setCheck("照明")
        // With 电视机 and 照明 checked the screen shows 22%. Only the "complete" panel is visible,
        // matching the "type" extra.
        val result = launch(CheckCompleteActivity::class.java, item("照明", "complete"))
        assertEquals("22%", result.findViewById<TextView>(R.id.numTv).text.toString())
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.complete).visibility)
        assertEquals(View.GONE, result.findViewById<View>(R.id.suspicious).visibility)

        result.findViewById<View>(R.id.home_bt).performClick()
        // The next camera is the first unchecked label in list order, 插座 at index 1.
        started(result).opens(CheckCameraActivity::class.java, "插座")
        assertTrue(result.isFinishing)
    }

    @Test
    fun whenAllAreCheckedNextGoesOnFromTheItemJustCheckedThenToasts() {
        items.forEach { SaveUtil.setCheck(it) }
        // With all items checked, the result screen shows 100%, and "suspicious" shows only its
        // own panel.
        val last = launch(CheckCompleteActivity::class.java, item("空调", "suspicious"))
        assertEquals("100%", last.findViewById<TextView>(R.id.numTv).text.toString())
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.suspicious).visibility)
        assertEquals(View.GONE, last.findViewById<View>(R.id.complete).visibility)
        // For the last label, 空调, there is nothing to go on to: the screen shows a toast, starts
        // nothing and finishes.
        last.findViewById<View>(R.id.check_complete7).performClick()
        assertEquals("你已全部排查完成", ShadowToast.getTextOfLatestToast())
        assertNull(started(last))
        assertTrue(last.isFinishing)

        // With 插座 as the current item, the next camera opens 照明, the label that follows it, even
        // though every item is checked.
        val earlier = launch(CheckCompleteActivity::class.java, item("插座", "suspicious"))
        earlier.findViewById<View>(R.id.check_complete7).performClick()
        started(earlier).opens(CheckCameraActivity::class.java, "照明")
    }
}
