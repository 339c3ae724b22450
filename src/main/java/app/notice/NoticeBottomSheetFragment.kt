/*
 * Shows a notice image in a bottom-sheet dialog that opens fully expanded, and lets the user
 * either close it or hide it for a week. Choosing to hide stores an expiry time in the "prefs"
 * SharedPreferences under "hide_until", and the static shouldShow reads that same key back, so the
 * file name and key must stay in sync. The companion also offers a day-inclusive date-range check
 * and a plain factory.
 */
package app.notice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.common.DrawableResIds
import app.common.LayoutResIds
import app.common.ViewResIds
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Calendar
import java.util.Date

class NoticeBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Public per-instance tag, used only by the show listener's log; companion methods have no
     * instance, so they log under a literal tag.
     */
    val TAG = NoticeBottomSheetFragment::class.simpleName

    /**
     * 7*24*60*60*1000 = 604,800,000 ms; the Int product stays below Int's maximum before widening
     * to Long.
     */
    private val PERIOD_WEEK: Long = 7 * 24 * 60 * 60 * 1000 // 1주일 (밀리초 단위)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        //  BottomSheetBehavior 설정
        dialog.setOnShowListener { dialogInterface ->

            val bottomSheet =
                (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                Log.d(TAG, "onCreateDialog: bottomSheet? let?")

                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed true, dragging down dismisses the sheet instead of stopping
                // at the peek height.
                behavior.skipCollapsed = true
                behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            LayoutResIds.fragment_bottom_sheet, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageView: ImageView = view.findViewById(ViewResIds.image_view)
        val resourceId = DrawableResIds.emr_notice_20250509
        imageView.setImageResource(resourceId)

        view.findViewById<Button>(ViewResIds.invisibleButton)
        val closeButton = view.findViewById<Button>(ViewResIds.button_close)
        val doNotShowButton = view.findViewById<Button>(ViewResIds.button_do_not_show)

        // Safe calls mean a layout without these buttons simply gets no listener.
        closeButton?.setOnClickListener {
            // 단순히 닫기 (알림 노출)
            dismiss()
        }
        doNotShowButton?.setOnClickListener {
            // 일주일 동안 닫기 (알림 비노출)
            hideForWeek() // 일주일 동안 안 보이게 설정
            dismiss()
        }
    }

    /**
     * "일주일 간 안 보기" 기능
     * SharedPreferences에 현재 시간 + 일주일 시간을 저장
     */
    private fun hideForWeek() {
        val sharedPref =
            requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        sharedPref.edit().apply {
            putLong(
                "hide_until",
                System.currentTimeMillis() + PERIOD_WEEK // 현재 시간 + 1주일
            )
            // apply() saves asynchronously; a shouldShow call made right after may still read the
            // old value.
            apply()
        }
    }

    companion object {
        /**
         * BottomSheetFragment를 표시할지 결정
         * 저장된 시간보다 현재 시간이 더 큰 경우 true 반환
         */
        fun shouldShow(context: Context): Boolean {
            val sharedPref =
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            // The default 0L means a value that was never saved always allows showing.
            val hideUntil = sharedPref.getLong("hide_until", 0L)

            Log.d("BottomSheetFragment", "hideUntil: ${Date(hideUntil)}")

            // Strict comparison: saved at time T, the sheet stays hidden through T+604,800,000 and
            // shows from the next millisecond.
            return System.currentTimeMillis() > hideUntil // 현재 시간 > hideUntil이면 알림 표시
        }

        fun isDateInRange(startDate: Calendar, endDate: Calendar): Boolean {
            val currentDate = Calendar.getInstance()  // 현재 날짜와 시간

            // 날짜 비교 : '년', '월', '일' 기준으로 비교
            val isSameStartDay =
                currentDate.get(Calendar.YEAR) == startDate.get(
                    Calendar.YEAR
                ) && currentDate.get(
                    Calendar.MONTH
                ) == startDate.get(Calendar.MONTH) && currentDate.get(Calendar.DAY_OF_MONTH) == startDate.get(
                    Calendar.DAY_OF_MONTH
                )
            // after/before compare full timestamps and exclude the endpoints, so the same-day
            // checks make the start and end days count in full; for example, start at noon and now
            // in that morning gives isBetween false but isSameStartDay true.
            val isBetween = currentDate.after(startDate) && currentDate.before(endDate)
            val isSameEndDay =
                currentDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR) && currentDate.get(
                    Calendar.MONTH
                ) == endDate.get(Calendar.MONTH) && currentDate.get(Calendar.DAY_OF_MONTH) == endDate.get(
                    Calendar.DAY_OF_MONTH
                )

            // 날짜 형식으로 출력 (년, 월, 일만 포함)
            fun formatDate(calendar: Calendar): String {
                val year = calendar.get(Calendar.YEAR)
                val month =
                    String.format("%02d", calendar.get(Calendar.MONTH) + 1)  // 월은 0부터 시작하니까 +1
                // Pads to two digits, giving yyyyMMdd; for example, month index 2 and day 5 give
                // "03" and "05".
                val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                return "$year$month$day"
            }
            Log.d("BottomSheetFragment", "currentDate: ${formatDate(currentDate)}")
            Log.d("BottomSheetFragment", "startDate: ${formatDate(startDate)}")
            Log.d("BottomSheetFragment", "endDate: ${formatDate(endDate)}")


            // 현재 날짜가 시작일 또는 종료일과 같은 날이거나 그 사이에 있으면 true 반환
            return isSameStartDay or isBetween or isSameEndDay
        }

        // Companion object에서 인스턴스를 만들어주는 함수
        fun createInstance(): NoticeBottomSheetFragment {
            // Takes no arguments and sets no Bundle, so the fragment carries no state into
            // recreation.
            return NoticeBottomSheetFragment()  // 직접 인스턴스를 생성하여 반환
        }
    }
}
