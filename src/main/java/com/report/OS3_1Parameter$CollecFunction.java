package com.report;

/**
 * getName returns "1" or "2", not the constant name.
 */
public enum OS3_1Parameter$CollecFunction {
    KNOW("1"),//了解
    LOOK("2");//查看

    private String name;
    OS3_1Parameter$CollecFunction(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
