package com.brilalio.desicrush;

public class ImagePopup extends DesiCrush
{
}
