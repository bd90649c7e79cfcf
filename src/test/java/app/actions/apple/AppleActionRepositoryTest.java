package app.actions.apple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Checks how lines of "say -v ?" become the voices the speech action offers.
 */
class AppleActionRepositoryTest {

    @Test
    void voiceLinesGiveNameAndLanguage() {
        ActionStore alex = AppleActionRepository.parseVoice("Alex                en_US    # Most people recognize me by my voice.");
        assertEquals("Alex", alex.getName());
        assertEquals("Alex (en_US)", alex.toString());

        ActionStore badNews = AppleActionRepository.parseVoice("Bad News            en_US    # The light you see at the end of the tunnel is a train.");
        assertEquals("Bad News", badNews.getName());

        ActionStore eddy = AppleActionRepository.parseVoice("Eddy (German (Germany)) de_DE    # Hallo! Ich heiße Eddy.");
        assertEquals("Eddy (German (Germany))", eddy.getName());
    }

    @Test
    void otherLinesGiveNoVoice() {
        assertNull(AppleActionRepository.parseVoice(""));
        assertNull(AppleActionRepository.parseVoice("say: command not found"));
    }

    @Test
    void withoutVoiceListOnlyDefaultIsKnown() {
        AppleActionRepository repo = AppleActionRepository.getInstance();
        assertEquals("Default", repo.findByName("default").getName());
    }
}
