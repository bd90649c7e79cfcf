package app.onboarding;

import java.util.ArrayList;

/**
 * One integration setup wizard: which integration it sets up (6 OBS, 11 Twitch, 15 Hue,
 * 19 Photoshop, 20 Lightroom), its help page and its pages in order.
 */
final class OnboardingFlow {

    private int integrationId = 0;
    private String guideUrl = "";
    private final ArrayList<OnboardingPage> pages = new ArrayList<>();

    void setStep(int integrationId) {
        this.integrationId = integrationId;
    }

    int getIntegrationId() {
        return integrationId;
    }

    void setHelpUrl(String url) {
        this.guideUrl = url;
    }

    String getGuideUrl() {
        return guideUrl;
    }

    void addPage(OnboardingPage page) {
        pages.add(page);
    }

    ArrayList<OnboardingPage> getPages() {
        return pages;
    }
}
