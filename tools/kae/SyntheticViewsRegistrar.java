package kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Replaces AndroidComponentRegistrar of kotlin-android-extensions 1.8+/1.9.x, whose first act is to report
 * "plugin is no longer supported" as a compilation ERROR. This registers the (still present) synthetic-view
 * extensions exactly as the original did, minus that error. Parcelize is not registered.
 */
@SuppressWarnings("deprecation") // ComponentRegistrar is deprecated in 1.9 but is what this plugin implements
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // The option is held as a string. An unset option gives null, and calling equals on the
        // literal turns that into false rather than a NullPointerException.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        // Parcelize stays unregistered because this call covers only the view extensions.
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
}
