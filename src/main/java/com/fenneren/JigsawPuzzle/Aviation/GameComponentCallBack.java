package com.fenneren.JigsawPuzzle.Aviation;

/*
 * Game event callbacks
 */
public interface GameComponentCallBack {
	
	/* Next level */
	public void clickNextButton();
	
	/* Level passed */
	public void  onLevelComplete();
	
	/* Проверка пройденого уровня */
	public void  passedLevel();
	
	/* Сменить название кнопки начать уровень на Следующий уровень */
	public void  changeButtonToNext();
	
	/**
	 * Asks the host to play the sound with the given id.
	 */
	public void playSound(int sound_id);
}
