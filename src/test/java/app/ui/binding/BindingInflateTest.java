/*
 * Runs one test for each view-binding class listed in bindings(). The parameterized runner hands
 * each class to the constructor, and the test calls that class's static inflate(LayoutInflater) by
 * reflection with an inflater that uses AppTheme. If the layout lacks a view the binding looks up,
 * or holds it with another type, inflation throws and the test fails; a non-null root confirms
 * that the binding was built.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import com.sylavio.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Each binding's layout holds every view the binding requires, of the type it casts to. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BindingInflateTest {
    /**
     * name "{0}" labels each run with its binding class, so a failure names the binding whose
     * layout is at fault.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> bindings() {
        return Arrays.asList(new Object[][] {
                {AvatarHeaderBinding.class}, {AvatarItemBinding.class}, {CaptionBinding.class},
                {ChatItemBinding.class}, {ChatOptionsBinding.class}, {ContactCardBinding.class},
                {ConversationListBinding.class}, {EditInputBinding.class},
                {IconTabBarBinding.class}, {ImageItemBinding.class}, {ItemHeaderBinding.class},
                {ListSwitcherBinding.class}, {MainPagerBinding.class}, {ProfileBinding.class},
                {ProfileSettingsBinding.class}, {ProgressButtonBinding.class},
                {RecyclerEditBinding.class}, {RecyclerRefreshBinding.class},
                {RefreshListBinding.class}, {RegistrationFormBinding.class},
                {SearchInputBinding.class}, {SearchListBinding.class}, {SearchListBinding2.class},
                {SearchResultBinding.class}, {SettingsBinding.class},
                {SwitchSettingsBinding.class}, {UserInfoBinding.class}, {WebPageBinding.class},
                {databinding.ChatListBinding.class},
        });
    }

    private final Class<?> binding;

    public BindingInflateTest(Class<?> binding) {
        this.binding = binding;
    }

    @Test
    public void inflatesWithAllRequiredViews() throws Exception {
        // Wrapped in AppTheme so that theme attributes the layouts refer to resolve during
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The target is null because inflate is static. An exception thrown inside it comes back
        // wrapped in InvocationTargetException and fails the test.
        ViewBinding inflated = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class)
                .invoke(null, inflater);
        assertNotNull(inflated.getRoot());
    }
}
