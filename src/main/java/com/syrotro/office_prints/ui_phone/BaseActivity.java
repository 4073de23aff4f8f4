/*
 * Abstract base for activities that builds each screen through initView during onCreate. It also
 * holds state that subclasses share: a file path, a page range choice and list, a current page,
 * and an optional conversion callback set through setConversion.
 */
package com.syrotro.office_prints.ui_phone;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * DESCRIPTION: 基类
 */

public abstract class BaseActivity extends AppCompatActivity {

    public final String FILEPATH = "filePath";
    protected String mFilePath;
    protected int pageRange = 1;
    protected List<String> pageRangeList = new ArrayList<>();
    protected int currentPage = 0;

    protected abstract void initView();

    //转换文件回调
    public interface Conversion {
        void conversionSuccess(String filePath);

        void conversionFailed();
    }

    private Conversion conversion;

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate, so the activity is fully set up before subclasses build
        // their views.
        initView();
    }
}
