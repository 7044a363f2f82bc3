/*
 * The floating window: adds layout floating_window over other apps and shows in it the live time
 * of the selected source (hours to seconds, then the centiseconds) and the source's name, following
 * TimeRepository. Stopping the service removes the window.
 */
package com.norrato.service

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.norrato.R
import com.norrato.repository.TimeRepository
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Runs from onCreate to onDestroy with no binding; MainActivity starts and stops it with the same
 * intent.
 */
class FloatingWindowService : Service() {

    /**
     * Set by the injector call at the top of onCreate; reading it before that throws.
     */
    @Inject
    lateinit var timeRepository: TimeRepository

    /**
     * The Main dispatcher is needed because the collector writes TextViews directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var windowManager: WindowManager
    private lateinit var floatingView: View

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as FloatingWindowService_GeneratedInjector)
            .injectFloatingWindowService(this)
        super.onCreate()
        windowManager = getSystemService(WindowManager::class.java)!!
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_window, null)
        // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission, which MainScreen checks
        // before this service is started. FLAG_NOT_FOCUSABLE leaves key input to the window
        // behind, and the window sits in the top end corner.
        windowManager.addView(
            floatingView,
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP or Gravity.END }
        )
        val mainTime = floatingView.findViewById<TextView>(R.id.tv_main_time)!!
        val millis = floatingView.findViewById<TextView>(R.id.tv_millis)!!
        val sourceLabel = floatingView.findViewById<TextView>(R.id.tv_source_label)!!
        // The repository is asked to start updating currentTime, which the collector below shows.
        timeRepository.startDisplayUpdates()
        scope.launch {
            // combine emits when either flow changes, so a new source choice relabels the window
            // without waiting for the next time value.
            combine(timeRepository.currentTime, timeRepository.selectedSource) { time, source -> time to source }
                .collect { (time, source) ->
                    mainTime.text = time.substringBeforeLast('.')
                    millis.text = if ('.' in time) ".${time.substringAfterLast('.')}" else ""
                    sourceLabel.text = source.displayName
                }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The collector is cancelled first, so no update touches the view once it has been
        // removed.
        scope.cancel()
        windowManager.removeView(floatingView)
        super.onDestroy()
    }
}
