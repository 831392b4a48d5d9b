// Stand-in for the TheoremReach survey SDK (not served by any registry): the members this project calls; its one setting, whether TheoremReach has surveys.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TheoremReach {

    /** The stand-in's one setting: whether TheoremReach has surveys for the user. */
    public static boolean hasSurvey = true;

    /** The reward the app's surveys are set to give. */
    public static final int REWARD_AMOUNT = 50;

    private static TheoremReach instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TheoremReachSurveyAvailableListener surveyAvailableListener;
    private TheoremReachSurveyListener surveyListener;
    private TheoremReachRewardListener rewardListener;
    private boolean surveyAvailable;

    /** The SDK exists only once started with the app's key. */
    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
        instance = new TheoremReach();
    }

    public static TheoremReach getInstance() {
        return instance;
    }

    public void setTheoremReachSurveyAvailableListener(TheoremReachSurveyAvailableListener listener) {
        surveyAvailableListener = listener;
    }

    public void setTheoremReachSurveyListener(TheoremReachSurveyListener listener) {
        surveyListener = listener;
    }

    public void setTheoremReachRewardListener(TheoremReachRewardListener listener) {
        rewardListener = listener;
    }

    public void setTheoremReachMomentListener(TheoremReachMomentListener listener) {
    }

    public void setUserId(String userId) {
    }

    public void setPlacementId(String placementId) {
    }

    /** Each resume checks for surveys and tells the result on the main thread. */
    public void onResume(Activity activity) {
        checkSurveys();
    }

    public void onPause() {
    }

    private void checkSurveys() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                surveyAvailable = hasSurvey;
                surveyAvailableListener.theoremreachSurveyAvailable(surveyAvailable);
            }
        });
    }

    public boolean isSurveyAvailable() {
        return surveyAvailable;
    }

    /** Opens the reward center; the user completes a survey, is rewarded and closes it; surveys are checked again. */
    public void showRewardCenter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                surveyListener.onRewardCenterOpened();
                rewardListener.onReward(REWARD_AMOUNT);
                surveyListener.onRewardCenterClosed();
                checkSurveys();
            }
        });
    }
}
