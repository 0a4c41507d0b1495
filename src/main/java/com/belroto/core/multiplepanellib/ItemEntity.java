package com.belroto.core.multiplepanellib;

/**
 * One item of a model list: the object it shows and the model type that picks its view.
 */
public class ItemEntity<T> {

    private T content;
    private String modelType;

    /**
     * The model type is the content's class name, so each kind of object gets its own view type.
     */
    public ItemEntity(T content) {
        this.content = content;
        this.modelType = content.getClass().getName();
    }

    public T getContent() {
        return content;
    }

    public String getModelType() {
        return modelType;
    }
}
