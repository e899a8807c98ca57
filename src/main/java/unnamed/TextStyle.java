package unnamed;

public final class TextStyle extends ScheduleItem {
    public static final FontDescriptor REGULAR = new FontDescriptor('\u0000', 400);
    public static final FontDescriptor BOLD = new FontDescriptor('\u0000', 700);

    public TextStyle() {
        this(REGULAR, Spacing.defaultValue, CodeEnum.maxValue, Alignment.defaultValue);
    }

    public TextStyle(FontDescriptor fontDescriptor, Spacing spacing, CodeEnum codeEnum, Alignment alignment) {
        super(SourceData.FONT);
        int fontWeight = fontDescriptor.weight;
        int spacingCode = spacing.code;
        int charset = codeEnum.code;
        int alignmentCode = alignment.code;
        this.weight = fontWeight;
        this.spacing = spacingCode;
        this.fontName = "Arial";
        this.fontSize = 10;
        this.italic = false;
        this.alignment = alignmentCode;
        this.charsetCode = charset;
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
        int alignmentCode = scheduleItem.alignment;
        Alignment alignment = Alignment.defaultValue;
        Alignment[] alignments = Alignment.values;
        int alignmentIndex = 0;
        while (true) {
            if (alignmentIndex >= alignments.length) {
                break;
            }
            Alignment candidate = alignments[alignmentIndex];
            if (candidate.code == alignmentCode) {
                alignment = candidate;
                break;
            }
            alignmentIndex++;
        }
        this.alignment = alignment.code;
        int spacingCode = scheduleItem.spacing;
        Spacing spacing = Spacing.defaultValue;
        Spacing[] values = Spacing.values;
        int spacingIndex = 0;
        while (true) {
            if (spacingIndex >= values.length) {
                break;
            }
            Spacing candidate = values[spacingIndex];
            if (candidate.code == spacingCode) {
                spacing = candidate;
                break;
            }
            spacingIndex++;
        }
        this.spacing = spacing.code;
        this.italic = scheduleItem.italic;
        this.fontName = scheduleItem.fontName;
        this.enabled = scheduleItem.isEnabled();
        this.dirty = false;
    }
}
