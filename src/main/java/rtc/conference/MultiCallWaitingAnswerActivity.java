package rtc.conference;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.rtc.databinding.ActWaitingAnswerLayoutBinding;

import app.meeting.PlayerHolder;

/**
 * Ringing screen of an invitation to a multi-party call: answer or hang up within 30 s, else it
 * closes unanswered. The result is RESULT_OK when answered.
 */
public class MultiCallWaitingAnswerActivity extends AppCompatActivity {
    private AnswerTimeoutTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActWaitingAnswerLayoutBinding binding = ActWaitingAnswerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.nameTv.setText(getIntent().getStringExtra("name"));
        binding.answerIv.setOnClickListener(v -> finishAnswer(true));
        binding.hangUpIv.setOnClickListener(v -> finishAnswer(false));
        timer = (AnswerTimeoutTimer) new AnswerTimeoutTimer(this).start();
    }

    /** Back hangs up, as the hang-up button does, so the ring and the timer end with the screen. */
    @Override
    public void onBackPressed() {
        finishAnswer(false);
    }

    public void finishAnswer(boolean answered) {
        timer.cancel();
        PlayerHolder.player.stop();
        setResult(answered ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
