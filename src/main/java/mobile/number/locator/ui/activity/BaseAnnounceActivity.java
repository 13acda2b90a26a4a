package mobile.number.locator.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.support.v7.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A screen that sets up the call announcer: it holds the text-to-speech engines it probes and the
 * language the announcer will speak in.
 */
public class BaseAnnounceActivity extends AppCompatActivity {
    public Context context;
    /** engineTts only lists the installed engines; tts is the chosen engine. */
    public TextToSpeech tts, engineTts;
    public TextToSpeech.OnInitListener initListener;
    public Locale language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Each engine binds to the speech service, so both must be shut down, or the binding
        // outlives the activity.
        if (tts != null) {
            tts.shutdown();
        }
        if (engineTts != null) {
            engineTts.shutdown();
        }
        super.onDestroy();
    }

    /** Fills locales with the languages the chosen engine's voices speak, and names with their names. */
    public void loadLanguages(List<Locale> locales, List<String> names) {
        // Needs tts set and initialised. getVoices can return null, e.g. before init, and then
        // nothing is added.
        Set<Voice> voices = tts.getVoices();
        if (voices == null) {
            return;
        }
        for (Voice voice : voices) {
            // Several voices share a locale, so each locale is listed once. names stays
            // index-aligned with locales.
            if (!locales.contains(voice.getLocale())) {
                locales.add(voice.getLocale());
                names.add(voice.getLocale().getDisplayName());
            }
        }
    }

    /** The device's language when the chosen engine speaks it, else US English. */
    public Locale getLanguage() {
        Locale locale = Locale.getDefault();
        // Codes of LANG_AVAILABLE and up mean the language is supported; negative codes mean it is
        // missing or unsupported. With no engine, US English is used.
        return tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE ? locale : Locale.US;
    }
}
