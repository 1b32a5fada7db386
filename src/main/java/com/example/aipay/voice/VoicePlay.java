package com.example.aipay.voice;

import android.content.Context;
import android.media.MediaPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a received amount aloud by playing the clips of res/raw one after another: the channel's
 * lead-in, then the amount in Chinese (105.5 → 1 百 0 5 点 5 元).
 */
public class VoicePlay {
    private static final String[] UNITS = {"", "voice_shi", "voice_bai", "voice_qian"};
    private Context context;

    private VoicePlay(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VoicePlay with(Context context) {
        return new VoicePlay(context);
    }

    /**
     * 微信收款 + amount.
     */
    public void playWechat(String amount) {
        play("voice_wechat", amount);
    }

    /**
     * 支付宝收款 + amount.
     */
    public void playAlipay(String amount) {
        play("voice_alipay", amount);
    }

    /**
     * Clip names for an amount, e.g. "10" → [voice_shi, voice_yuan], "1000.00" → [voice_1,
     * voice_qian, voice_yuan]. Throws NumberFormatException for text that is no number.
     */
    public static List<String> clips(String amount) {
        BigDecimal value = new BigDecimal(amount.trim()).stripTrailingZeros();
        String[] parts = value.toPlainString().split("\\.");
        List<String> clips = new ArrayList<>();
        long integer = Long.parseLong(parts[0]);
        if (integer == 0) {
            clips.add("voice_0");
        } else {
            integer(integer, clips);
            // A leading 1十 is read 十: 15 → 十5, 100500 → 十万0 5百.
            if (clips.size() > 1 && clips.get(0).equals("voice_1") && clips.get(1).equals("voice_shi")) {
                clips.remove(0);
            }
        }
        if (parts.length > 1) {
            clips.add("voice_dian");
            for (char c : parts[1].toCharArray()) {
                clips.add("voice_" + c);
            }
        }
        clips.add("voice_yuan");
        return clips;
    }

    /**
     * Adds n (> 0) in groups of four digits joined by 万; zeros inside are read once, trailing ones not.
     */
    private static void integer(long n, List<String> clips) {
        long low = n % 10000;
        if (n >= 10000) {
            integer(n / 10000, clips);
            clips.add("voice_wan");
            if (low == 0) {
                return;
            }
            if (low < 1000) {
                clips.add("voice_0");
            }
        }
        String digits = String.valueOf(low);
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c == '0') {
                zero = true;
                continue;
            }
            if (zero) {
                clips.add("voice_0");
                zero = false;
            }
            clips.add("voice_" + c);
            int unit = digits.length() - 1 - i;
            if (unit > 0) {
                clips.add(UNITS[unit]);
            }
        }
    }

    private void play(String lead, String amount) {
        List<String> names = new ArrayList<>();
        names.add(lead);
        try {
            names.addAll(clips(amount));
        } catch (NumberFormatException e) {
            // Not an amount (e.g. part of a push greeting): nothing is read.
            return;
        }
        play(names, 0);
    }

    private void play(final List<String> names, final int index) {
        if (index >= names.size()) {
            return;
        }
        int id = context.getResources().getIdentifier(names.get(index), "raw", context.getPackageName());
        MediaPlayer player = MediaPlayer.create(context, id);
        // create returns null when the clip cannot be opened.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                play(names, index + 1);
            }
        });
        player.start();
    }
}
