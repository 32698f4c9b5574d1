package com.dorsario.component.camera;

public class CameraBaseFragment extends com.dorsario.component.base.BaseFragment {
}
