package com.weldaza.fma.model;

import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Classes of a GetClasses result, or of a RemoveClientsFromClasses result whose failure texts map
 * to the late-cancel warning or to the cancel-not-allowed message.
 */
public class GetClassesResponse extends BaseMindBodyResponse {

    private static final Pattern LATE_CANCEL = Pattern.compile(
            ".*outside (of )?(the )?cancell?ation window.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CANCEL_NOT_ALLOWED = Pattern.compile(
            ".*(may not|not allowed to) (late )?cancel.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Orders classes by start, earliest first.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {
            @Override
            public int compare(ClassData first, ClassData second) {
                return compareDates(first.getStartDateTime(), second.getStartDateTime());
            }
        };
    }

    /**
     * Looks at the response message, then at the messages of the first class and of its first
     * client.
     */
    @Override
    public int getHumanizedMessageResource() {
        List<String> texts = new ArrayList<>();
        if (getMessage() != null) {
            texts.add(getMessage());
        }
        if (classes != null && !classes.isEmpty()) {
            ClassData classData = classes.get(0);
            if (classData.getMessages() != null) {
                texts.addAll(classData.getMessages());
            }
            if (classData.getClients() != null && !classData.getClients().isEmpty()
                    && classData.getClients().get(0).getMessages() != null) {
                texts.addAll(classData.getClients().get(0).getMessages());
            }
        }
        for (String text : texts) {
            if (LATE_CANCEL.matcher(text).matches()) {
                return R.string.class_late_cancel_warning_msg;
            } else if (CANCEL_NOT_ALLOWED.matcher(text).matches()) {
                return R.string.class_cancel_not_allowed;
            }
        }
        return super.getHumanizedMessageResource();
    }
}
