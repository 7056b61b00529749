package app.config.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.TargetConfig;

public final class TargetConfigDefaults
{
	@Nullable
	public static Class<?> $default$getTargetClass(TargetConfig config, Class<?> valueIfMissing)
	{
		return config.retrieveOption(TargetConfig.OPTION_TARGET_CLASS, valueIfMissing);
	}

	@Nullable
	public static String $default$getTargetName(TargetConfig config, String valueIfMissing)
	{
		return config.retrieveOption(TargetConfig.OPTION_TARGET_NAME, valueIfMissing);
	}

	@NonNull
	public static Class<?> $default$getTargetClass(TargetConfig config)
	{
		return config.retrieveOption(TargetConfig.OPTION_TARGET_CLASS);
	}

	@NonNull
	public static String $default$getTargetName(TargetConfig config)
	{
		return config.retrieveOption(TargetConfig.OPTION_TARGET_NAME);
	}
}
