package unnamed;

public final class TextStyle extends ScheduleItem {
    public static final FontDescriptor REGULAR = new FontDescriptor('\u0000', 400);
    public static final FontDescriptor BOLD = new FontDescriptor('\u0000', 700);

    public TextStyle() {
        this(REGULAR, Spacing.defaultValue, CodeEnum.maxValue, Alignment.defaultValue);
    }

    public TextStyle(FontDescriptor fontDescriptor, Spacing spacing, CodeEnum codeEnum, Alignment alignment) {
        super(SourceData.FONT);
        int i = fontDescriptor.weight;
        int i2 = spacing.code;
        int i3 = codeEnum.code;
        int i4 = alignment.code;
        this.weight = i;
        this.spacing = i2;
        this.fontName = "Arial";
        this.fontSize = 10;
        this.italic = false;
        this.alignment = i4;
        this.charsetCode = i3;
        this.dirty = false;
        this.enabled = false;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    public TextStyle(ScheduleItem scheduleItem) {
        super(SourceData.FONT);
        AppSettings.checkState(scheduleItem != null);
        this.fontSize = scheduleItem.fontSize;
        this.charsetCode = CodeEnum.fromCode(scheduleItem.charsetCode).code;
        this.weight = scheduleItem.weight;
        int i = scheduleItem.alignment;
        Alignment alignment = Alignment.defaultValue;
        Alignment[] alignmentArr = Alignment.values;
        int i2 = 0;
        while (true) {
            if (i2 >= alignmentArr.length) {
                break;
            }
            Alignment e = alignmentArr[i2];
            if (e.code == i) {
                alignment = e;
                break;
            }
            i2++;
        }
        this.alignment = alignment.code;
        int i3 = scheduleItem.spacing;
        Spacing spacing = Spacing.defaultValue;
        Spacing[] values = Spacing.values;
        int i4 = 0;
        while (true) {
            if (i4 >= values.length) {
                break;
            }
            Spacing l = values[i4];
            if (l.code == i3) {
                spacing = l;
                break;
            }
            i4++;
        }
        this.spacing = spacing.code;
        this.italic = scheduleItem.italic;
        this.fontName = scheduleItem.fontName;
        this.enabled = scheduleItem.isEnabled();
        this.dirty = false;
    }
}
