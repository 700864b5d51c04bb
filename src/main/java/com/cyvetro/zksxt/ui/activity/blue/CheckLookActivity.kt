/*
 * Shows a guide image and title for one household item, then opens the camera screen for it once
 * camera access is granted. The item label arrives in the "data" intent extra. initData uses it to
 * pick a drawable for imgView and to build the title. Tapping home_bt asks for CAMERA through
 * XXPermissions, and a full grant forwards the same label to CheckCameraActivity.
 */
package com.cyvetro.zksxt.ui.activity.blue

import android.content.Intent
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.base.BaseApplication
import com.cyvetro.zksxt.bean.IndexBean
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_check_look.*

class CheckLookActivity:BaseActivity() {
    // Holds the "data" extra read in initData and is passed on unchanged as the "data" extra of
    // CheckCameraActivity.
    var label:String?=null
    private var dataBean: IndexBean.DataBean?=null
    private var name:String=""
    private var code:String=""
    private var phone:String=""
    private var state:Int=0



    override fun initView() {
        findViewById<ImageView>(R.id.home_bt).click {
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // all is true only when every requested permission was granted; a partial
                        // grant leaves this screen open and does nothing.
                        if (all){
                            val intent= Intent(this@CheckLookActivity,CheckCameraActivity::class.java)
                            intent.putExtra("data",label)
                            startActivity(intent)
                            // Finishing here removes this screen from the back stack, so Back from
                            // the camera screen skips it.
                            finish()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {

                        // never means the permission was denied permanently and the request dialog
                        // can no longer appear, so the user is sent to the app's permission
                        // settings with the denied list.
                        if (never){
                            toast(this@CheckLookActivity,"请打开相机权限")
                            XXPermissions.startPermissionActivity(this@CheckLookActivity,permissions)
                        }else{
                            toast(this@CheckLookActivity,"请打开相机权限")
                            Logger.d("TAG", "onDenied: +++++++++++1")
                        }
                    }

                })
        }
    }

    override fun initData() {
        if (intent!=null){
            label=intent.getStringExtra("data")

            // label is read from the "data" extra and asserted non-null here, so starting this
            // screen without that extra throws before any image or title is set.
            setTop(label!!)
            // An exact string match picks the drawable; for example "空调" loads check_look9. A
            // label outside these nine values loads nothing, leaving imgView as the layout set it,
            // while the title is still written.
            when(label){
                "电视机"->{
                    // The application context is given to Glide, so the load is not tied to this
                    // activity's lifecycle.
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look1).into(imgView)
                }
                "照明"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look3).into(imgView)
                }
                "插座"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look2).into(imgView)
                }
                "空调"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look9).into(imgView)
                }
                "排气扇"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look6).into(imgView)
                }
                "感烟器"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look4).into(imgView)
                }
                "淋浴头"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look5).into(imgView)
                }
                "遥控器"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look7).into(imgView)
                }
                "餐巾盒"->{
                    Glide.with(BaseApplication.mContext).load(R.drawable.check_look8).into(imgView)
                }
            }
            // For example, the label "照明" gives "请扫描照明区域".
            titleTv.text="请扫描"+label+"区域"
        }
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_check_look
    }
}
