package app.config.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.ThreadConfig;

import java.util.concurrent.Executor;

public final class ThreadConfigDefaults
{
	@Nullable
	public static Executor $default$getBackgroundExecutor(ThreadConfig threadConfig, Executor valueIfMissing)
	{
		return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR, valueIfMissing);
	}

	@NonNull
	public static Executor $default$getBackgroundExecutor(ThreadConfig threadConfig)
	{
		return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR);
	}
}
