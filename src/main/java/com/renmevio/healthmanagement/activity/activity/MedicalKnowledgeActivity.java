/*
 * An empty activity that runs only the base onCreate and sets no layout or views of its own.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class MedicalKnowledgeActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
