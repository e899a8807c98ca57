package unnamed;

/**
 * The choices of Activity_CommonSetting's dialogs, each given as a one-based code: ConfirmDialog
 * calls onSettingClick, OptionDialog (the temperature unit) calls onUnitChosen.
 */
public interface SettingClickListener {
    void onSettingClick(int action);

    void onUnitChosen(int unit);
}
