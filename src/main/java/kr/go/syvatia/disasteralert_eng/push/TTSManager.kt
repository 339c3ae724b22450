/*
 * Keeps one TextToSpeech engine in companion-object state and speaks alert text in the App locale.
 * Both init overloads go through start. Callers that arrive while the engine is still starting are
 * queued in waiting, and each of them gets the same supported flag once the init callback runs.
 * speak works only after a successful answer and applies the language again on every call. release
 * stops the engine and resets every flag, so the next init builds a new engine.
 */
package kr.go.syvatia.disasteralert_eng.push

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import kr.go.syvatia.disasteralert_eng.App

/**
 * Reads alert messages aloud with the platform TextToSpeech engine, in the app language.
 * There is one engine for the whole app: ActivityMenu starts it when it is created and releases
 * it when it is destroyed; the push popup and the notification settings reuse it, or start it
 * again when it is not running.
 */
class TTSManager {

    /** Told once the engine is ready whether it can speak the app language. */
    interface OnSupportListener {
        /**
         * Receives true only when the engine started and setLanguage accepted the App locale.
         */
        fun isSupported(support: Boolean)
    }

    /** Told once the engine is ready whether it can be used: started and the language set. */
    interface OnInitListener {
        fun onInit(init: Boolean)
    }

    companion object {
        private const val TAG = "TTSManager"
        private const val UTTERANCE_ID = "alert"

        /** This same manager, for Java callers that write TTSManager.instance.speak(...). */
        @JvmField
        val instance: Companion = this

        /**
         * Shared by every caller; it is null before the first start and after release, and speak
         * and stop then do nothing.
         */
        private var tts: TextToSpeech? = null
        /** True once the engine has answered, whether or not it started. */
        private var answered = false
        /**
         * ready needs a SUCCESS status and an existing engine, and supported also needs the
         * language to be accepted. speak checks only ready and tests the language itself each
         * time.
         */
        private var ready = false
        private var supported = false

        /** Reports of callers that asked while the engine was still starting. */
        private val waiting = mutableListOf<(Boolean) -> Unit>()

        /**
         * Both overloads share start; only the listener type that receives the answer differs.
         */
        fun init(context: Context, listener: OnSupportListener) {
            start(context) { support -> listener.isSupported(support) }
        }

        fun init(context: Context, listener: OnInitListener) {
            start(context) { init -> listener.onInit(init) }
        }

        /** Speaks the message in the current app language, cutting off anything still being read. */
        fun speak(message: String, context: Context) {
            val engine = tts
            if (engine == null || !ready) {
                Log.d(TAG, "speak: engine not ready")
                return
            }
            // The language is applied again before each message, so a change of the App locale
            // takes effect on the next speak.
            if (!setLanguage(engine, context)) {
                Log.d(TAG, "speak: language not supported")
                return
            }
            engine.speak(message, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
        }

        fun stop() {
            tts?.stop()
        }

        /**
         * Queued reports are cleared without being called. The next start sees tts as null and
         * builds a new engine from scratch.
         */
        fun release() {
            tts?.stop()
            tts?.shutdown()
            tts = null
            answered = false
            ready = false
            supported = false
            waiting.clear()
        }

        private fun start(context: Context, report: (Boolean) -> Unit) {
            if (tts != null) {
                // If the engine exists and has already answered, the cached supported flag is
                // reported at once. If it is still starting, the report is queued for the init
                // callback.
                if (answered) report(supported) else waiting.add(report)
                return
            }
            // The report is queued before the engine is built, because the callback can run inside
            // the constructor and must find it in the list.
            waiting.add(report)
            answered = false
            // The application context is used so that the engine does not keep a reference to the
            // calling activity.
            val appContext = context.applicationContext
            // Without any speech engine installed the answer comes at once, inside the
            // constructor, while tts is still null; it then reports false.
            tts = TextToSpeech(appContext) { status ->
                val engine = tts
                answered = true
                // With no engine installed the callback runs while tts is still null. The engine
                // != null test then makes ready false, whatever the status was.
                ready = status == TextToSpeech.SUCCESS && engine != null
                supported = ready && engine != null && setLanguage(engine, appContext)
                Log.d(TAG, "init status: $status, language supported: $supported")
                // The list is copied and cleared before the reports run. A report that calls init
                // again then finds answered set and is answered directly, instead of changing the
                // list being walked.
                val reports = waiting.toList()
                waiting.clear()
                reports.forEach { it(supported) }
            }
        }

        private fun setLanguage(engine: TextToSpeech, context: Context): Boolean {
            // The cast requires the application to be App; any other Application class throws
            // ClassCastException here.
            val locale = (context.applicationContext as App).locale
            val result = engine.setLanguage(locale)
            // Every other result, such as the language, country or variant being available, counts
            // as supported.
            return result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED
        }
    }
}
