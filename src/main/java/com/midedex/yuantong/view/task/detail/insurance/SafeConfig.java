/*
 * Holds fixed option lists for the insurance screens. They are built once in static initializers
 * when the class loads, and because the fields are public and static, every caller shares the same
 * lists. The lists cover ID document types, insured-person counts, public liability amount ranges,
 * and whether a car has a plate.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import com.talnorex.entity.IsCarNumberBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;

import java.util.ArrayList;
import java.util.List;

public class SafeConfig {
    /**
     * Codes "1" to "3" each pair an ID type with its bilingual label; the same text is passed for
     * both label arguments.
     */
    public static List<SafeIdCardTypeBean> safeIdCardTypeBeanList = new ArrayList<SafeIdCardTypeBean>();

    static {
        safeIdCardTypeBeanList.add(new SafeIdCardTypeBean("1", "驾驶证\nDriver License", "驾驶证\nDriver License"));
        safeIdCardTypeBeanList.add(new SafeIdCardTypeBean("2", "身份证\nID Card", "身份证\nID Card"));
        safeIdCardTypeBeanList.add(new SafeIdCardTypeBean("3", "其它\nOther", "其它\nOther"));
    }

    public static List<String> incusranceCountItems;

    static {
        // Counts 1 to 5 are stored as strings, not numbers.
        incusranceCountItems = new ArrayList<>();
        incusranceCountItems.add("1");
        incusranceCountItems.add("2");
        incusranceCountItems.add("3");
        incusranceCountItems.add("4");
        incusranceCountItems.add("5");
    }

    public static List<String> publicInsurancePriceItems;

    static {
        // Eight bilingual ranges in ascending order, from under 100 thousand up to 20 million.
        publicInsurancePriceItems = new ArrayList<>();
        publicInsurancePriceItems.add("10万以下\nunder 100 thousand");
        publicInsurancePriceItems.add("10万-30万\n100 thousand to 300 thousand");
        publicInsurancePriceItems.add("30万-50万\n300 thousand to 500 thousand");
        publicInsurancePriceItems.add("50万-100万\n500 thousand to 1 million");
        publicInsurancePriceItems.add("100万-300万\n1 million to 3 million");
        publicInsurancePriceItems.add("300万-500万\n3 million to 5 million");
        publicInsurancePriceItems.add("500万-1000万\n5 million to 10 million");
        publicInsurancePriceItems.add("1000万-2000万\n10 million to 20 million");
    }


    public static List<IsCarNumberBean> isCarNumberBeanList;

    static {
        // The first value of each pair is the key "plate" or "frame"; the second is the Chinese
        // label.
        isCarNumberBeanList = new ArrayList<>();
        isCarNumberBeanList.add(new IsCarNumberBean("plate", "有车牌"));
        isCarNumberBeanList.add(new IsCarNumberBean("frame", "无车牌"));

    }

}
