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
    @Parameters(name = "{0}")
    public static List<Object[]> bindings() {
        return Arrays.asList(new Object[][] {
                {ConversationListBinding.class}, {RecyclerRefreshBinding.class},
                {RegistrationFormBinding.class}, {WebPageBinding.class},
        });
    }

    private final Class<?> binding;

    public BindingInflateTest(Class<?> binding) {
        this.binding = binding;
    }

    @Test
    public void inflatesWithAllRequiredViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ViewBinding inflated = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class)
                .invoke(null, inflater);
        assertNotNull(inflated.getRoot());
    }
}
