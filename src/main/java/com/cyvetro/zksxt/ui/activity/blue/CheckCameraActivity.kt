/*
 * Shows a live camera preview for one check step, named by the "data" extra, and lets the user end
 * the step as suspicious or complete, passing the label on to CheckCompleteActivity. start asks
 * for the camera permission. Once it is granted, the activity registers itself as the SurfaceView
 * callback, and surfaceCreated opens the camera, starts the preview and builds the
 * SensorCameraHelper on a worker thread. The camera and helper fields are shared by that thread,
 * changeCamera and onDestroy, which stops and releases whatever camera is open.
 */
package com.cyvetro.zksxt.ui.activity.blue

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.os.Handler
import android.os.Message
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.ui.view.SensorCameraHelper
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.toast
import com.cyvetro.zksxt.utils.click
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import java.io.IOException

class CheckCameraActivity : BaseActivity(), SurfaceHolder.Callback {


    private var label: String? = null
    private var camera: Camera? = null
    /**
     * Assigned only in surfaceCreated after the preview has started, so it stays uninitialized
     * when camera setup fails; onDestroy checks this before stopping it.
     */
    private lateinit var helper: SensorCameraHelper

    private val FRONT = 1//前置摄像头标记
    private val BACK = 2//后置摄像头标记
    private var currentCameraType = BACK//当前打开的摄像头标记


    override fun layoutId(): Int {
        return R.layout.activity_check_camera
    }

    /**
     * label is read from the "data" extra and later used with !!, so callers are expected to
     * always supply it. For either of these two labels the complete button is hidden, leaving only
     * the suspicious path. The first label also hides check_camera2_no and shows titleContent.
     */
    override fun initData() {
        intent?.let {
            label = it.getStringExtra("data")
            setTop(label!!)
            if (label.equals("针孔探测")||label.equals("红外探测")) {
                findViewById<ImageView>(R.id.check_camera4).visibility = View.GONE
                if (label.equals("针孔探测")){
                    findViewById<ImageView>(R.id.check_camera2_no).visibility = View.GONE
                    findViewById<TextView>(R.id.titleContent).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initView() {
        // Both buttons record the label through SaveUtil.setCheck and open the result screen with
        // the same label and a type of "suspicious" or "complete". They then finish, so the camera
        // screen does not stay behind the result screen.
        findViewById<ImageView>(R.id.check_camera3).click {
            SaveUtil.setCheck(label!!)
            val intent = Intent(this, CheckCompleteActivity::class.java)
            intent.putExtra("data", label)
            intent.putExtra("type", "suspicious")
            startActivity(intent)
            finish()
        }
        findViewById<ImageView>(R.id.check_camera4).click {
            SaveUtil.setCheck(label!!)
            val intent = Intent(this, CheckCompleteActivity::class.java)
            intent.putExtra("data", label)
            intent.putExtra("type", "complete")
            startActivity(intent)
            finish()
        }

    }


    override fun start() {
        XXPermissions.with(this).permission(Manifest.permission.CAMERA)
        .request(object : OnPermissionCallback {

            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                if (allGranted) {
                    //初始化camera
                    val holder = findViewById<SurfaceView>(R.id.cameraView).holder
                    // The surface callback is registered only after the camera permission is
                    // granted, so surfaceCreated, and with it Camera.open, never runs without it. A
                    // surface created while the permission was being asked for is taken at once.
                    holder.addCallback(this@CheckCameraActivity)
                    if (holder.surface?.isValid == true) surfaceCreated(holder)
                }
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                // 判断用户是否勾选了授权弹窗里的【不再询问】按钮
                if (doNotAskAgain) {
                    // After "do not ask again" the dialog can no longer appear, so the permission
                    // settings page is opened instead. In the other branch only a toast is shown
                    // and no preview starts.
                    toast(this@CheckCameraActivity, "请打开相机权限")
                    XXPermissions.startPermissionActivity(this@CheckCameraActivity, permissions)
                } else {
                    toast(this@CheckCameraActivity, "请打开相机权限")
                    Logger.d("TAG", "onDenied: +++++++++++1")
                }
            }
        })


    }


    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }




    /**
     * The current camera is stopped and released before the other side is opened. openCamera
     * stores the new type, so the orientation branch below already sees the side just opened. The
     * preview is then reattached to the same SurfaceView holder.
     */
    @Throws(IOException::class)
    private fun changeCamera() {//切换前后置摄像头
        camera!!.stopPreview()
        camera!!.release()
        if (currentCameraType == FRONT) {
            // 切换后置
            camera = openCamera(BACK)
        } else if (currentCameraType == BACK) {
            // 切换前置
            camera = openCamera(FRONT)
        }
        if (currentCameraType == BACK) {
            setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, camera)
        } else {
            setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_FRONT, camera)
        }
        camera!!.setPreviewDisplay(findViewById<SurfaceView>(R.id.cameraView).holder)
        camera!!.startPreview()
    }

    /**
     * Scans every camera and keeps the last index found for each facing, so with two back cameras
     * the higher index is opened. currentCameraType is set to type even when no camera of that
     * facing exists, and null is then returned.
     */
    private fun openCamera(type: Int): Camera? {//根据type判断开启前后摄像头
        var camera: Camera? = null
        var frontIndex = -1
        var backIndex = -1
        val cameraCount = Camera.getNumberOfCameras()
        val info = CameraInfo()
        if (cameraCount > 0) {
            for (cameraIndex in 0 until cameraCount) {
                Camera.getCameraInfo(cameraIndex, info)
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    frontIndex = cameraIndex
                } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backIndex = cameraIndex
                }
            }
        }
        currentCameraType = type
        if (type == FRONT && frontIndex != -1) {
            camera = Camera.open(frontIndex)
        } else if (type == BACK && backIndex != -1) {
            camera = Camera.open(backIndex)
        }
        return camera
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without the camera permission no camera was opened, and there is nothing to stop.
        if (camera == null) {
            return
        }
        // The preview is stopped before release, and the field is cleared so the released object
        // is not used again.
        camera!!.stopPreview()
        camera!!.release()
        camera = null
        if (::helper.isInitialized) helper.stopHelper()
    }


    /**
     * Combines the camera's mounted orientation with the display rotation. For a back camera with
     * orientation 90 on a display at ROTATION_90: 90 - 90 + 360 = 360, and 360 % 360 = 0. For a
     * front camera with orientation 270 at ROTATION_0: 360 - 270 = 90. The front case is counted
     * the other way because its preview is mirrored.
     */
    fun setCameraDisplayOrientation(
        activity: Activity?,
        cameraId: Int, camera: Camera?
    ) {//给camera设置正确的角度，修复预览不正确
        if (activity == null || camera == null) {
            return
        }

        val info = CameraInfo();
        Camera.getCameraInfo(cameraId, info);//传入摄像头的下标，获取特定摄像头的信息（是否翻转/前置/后置）
        var degrees = 0;
        val rotation = activity.getWindowManager().getDefaultDisplay()
            .getRotation(); //获取当前窗体的旋转方向
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0;
            Surface.ROTATION_90 -> degrees = 90;
            Surface.ROTATION_180 -> degrees = 180;
            Surface.ROTATION_270 -> degrees = 270;
        }

        var result: Int

        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360);
        } else {
            result = (info.orientation - degrees + 360);
        }
        // The back branch can reach 630 and the front branch can give 360, so the final % 360
        // brings both into 0 to 359.
        camera.setDisplayOrientation(result % 360);
    }


    /**
     * Camera work runs on a new thread, so this callback returns at once. Camera 0 is opened only
     * when no camera is open yet, and the display orientation is fixed at 90 instead of computed
     * by setCameraDisplayOrientation. An IOException from setPreviewDisplay is only printed, which
     * leaves helper unset.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Thread {
            try {
                if (camera == null) {
                    //TODO 判断是否有摄像头，没有则显示错误
                    camera = Camera.open(0)
                }
                camera!!.cancelAutoFocus()
                camera!!.setPreviewDisplay(holder)
                //设置回调预览数据
                camera!!.setPreviewCallback { data, camera -> //data是预览图像数据byte[]
                }

                camera!!.setDisplayOrientation(90) //写死，显示为竖直
                camera!!.startPreview()
                //初始化感应器
                helper = SensorCameraHelper(camera, this)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }
}
