package unnamed;

/** Which limit Activity_SetAlarmValue edits, passed as the "type_set_value" extra. */
public enum SetValueType {
    SET_MAX,
    SET_MIN
}
