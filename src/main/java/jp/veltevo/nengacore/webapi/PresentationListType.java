package jp.veltevo.nengacore.webapi;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import jp.veltevo.nengacore.model.gson.Presentation;

// List<Presentation> の型情報を Gson に渡すための TypeToken
class PresentationListType extends TypeToken<List<Presentation>> {
}
