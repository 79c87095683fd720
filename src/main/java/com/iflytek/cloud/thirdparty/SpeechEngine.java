/*
 * Keeps one engine's parameters in a ParamStore and decides which engine kind, MSC or PLUS, should
 * serve a request. Parameters are read and written one key at a time, and the reserved key
 * "params" stands for the whole set. chooseEngine reads "engine_mode" first. It then falls back to
 * the global SpeechUtility mode, whether the MSC native library is loaded, the "engine_type"
 * parameter, and whether the given local module is available.
 */
package com.iflytek.cloud.thirdparty;

import android.text.TextUtils;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.msc.MSC;
import com.iflytek.speech.ISpeechModule;

public abstract class SpeechEngine {
    public enum EngineKind {

        /**
         * MSC模式。
         */
        MSC,

        /**
         * MSPlus模式。
         */
        PLUS,

        AUTO
    };

    /**
     * The ParamStore(ParamStore) setter replaces this reference outright, while the key/value
     * setter edits the current store in place.
     */
    protected ParamStore paramStore;

    /**
     * Being static, this single monitor object is shared by every instance of every SpeechEngine
     * subclass.
     */
    protected static final Object lock = new Object();

    protected SpeechEngine() {
        paramStore = new ParamStore();
    }

    /**
     * 根据参数"engine_type"和"engine_mode"设置选择EngineKind。
     * <br>参数"engine_mode"优先。
     *
     * @param engTypeKey 未使用。
     * @param preferTag 本地模块，混合模式下用于判断本地资源是否可用。
     * @return 返回所选择的EngineKind。
     */
    protected EngineKind chooseEngine(String engTypeKey, final ISpeechModule preferTag) {
        // MSC is the fallback: it is returned when "engine_mode" is neither msc nor plus and
        // SpeechUtility.getUtility() returns null.
        EngineKind engKind = EngineKind.MSC;
        final Object engModeValue = getParameter("engine_mode");
        // "engine_mode" wins over everything else, so engine_mode=plus with engine_type=cloud
        // still yields PLUS.
        if ("msc".equals(engModeValue)) {
            engKind = EngineKind.MSC;
        } else if ("plus".equals(engModeValue)) {
            engKind = EngineKind.PLUS;
        } else {
            final SpeechUtility su = SpeechUtility.getUtility();
            if (null != su) {
                if (su.getEngineMode() == EngineKind.AUTO) {
                    // In AUTO mode, if the MSC library is not loaded, PLUS is chosen whatever
                    // "engine_type" says.
                    if (!MSC.isLoaded()) {
                        engKind = EngineKind.PLUS;
                    } else {
                        final Object engTypeValue = getParameter("engine_type");
                        // 用户自行设置的引擎类型优先。
                        if ("local".equals(engTypeValue)) {
                            engKind = EngineKind.PLUS;
                        } else if ("mixed".equals(engTypeValue)) {// 混合模式时自动选择引擎。
                            // 本地资源可用时使用本地引擎。
                            if (null != preferTag && preferTag.isAvailable()) {
                                engKind = EngineKind.PLUS;
                            } else {
                                engKind = EngineKind.MSC;
                            }
                        } else {// 在线
                            // 其它情况选择MSC。
                            engKind = EngineKind.MSC;
                        }
                    }
                } else {
                    // A global mode other than AUTO is returned as is.
                    engKind = su.getEngineMode();
                }
            }
        }
        return engKind;
    }

    /**
     * 销毁对象。
     *
     * @return 是否成功。
     */
    public boolean destroy() {
        return true;
    }

    /**
     * 获取参数。
     *
     * @param key 参数关键字，为"params"时返回全部参数。
     * @return 参数值。
     */
    public String getParameter(String key) {
        // "params" never looks up an entry of that name; it returns the whole store as text from
        // toString.
        if (!"params".equals(key)) {
            return paramStore.getString(key);
        } else {
            return paramStore.toString();
        }
    }

    /**
     * 设置包含各参数项和参数值的参数类对象。
     *
     * @param params 参数对象，保存其副本。
     * @return 总是返回true。
     */
    public boolean setParameter(ParamStore params) {
        paramStore = params.copy();
        return true;
    }

    /**
     * 设置参数。关键字为"params"时设置全部参数，值为空时清空参数。
     *
     * @param key 参数关键字。
     * @param value 参数值，为空时删除该参数。
     * @return 是否成功。
     */
    public boolean setParameter(final String key, final String value) {
        // A null or empty key is rejected before the store is touched.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (key.equals("params")) {
            if (!TextUtils.isEmpty(value)) {
                // Under "params" the value is merged by putAll, while an empty value clears every
                // entry.
                this.paramStore.putAll(value);
            } else {
                this.paramStore.clear();
            }
        } else {
            // 值为空时删除该参数。
            if (!TextUtils.isEmpty(value)) {
                this.paramStore.put(key, value);
            } else {
                // The result of remove is passed back, so only this path can return false for a
                // non-empty key.
                return this.paramStore.remove(key);
            }
        }

        return true;
    }
}
