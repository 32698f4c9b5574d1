package com.dorsario.component.views;

public class MeteorShowerView extends android.view.View {
}
